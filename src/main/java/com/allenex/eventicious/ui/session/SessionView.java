/*
 * Shows one session as a collapsing header with tabs over a non-swipeable pager, plus a toolbar
 * with a favorite toggle. The view is passive: window attach and detach start and stop the
 * presenter, which calls showSession, showTabs and showFavoriteButton, while tab taps, the
 * favorite item and back go to the presenter. Each tab switch tells the leaving page it
 * disappeared, tells the new page it appeared and hands it the app bar. setPresenter must be
 * called before the view is attached to a window.
 */
package com.allenex.eventicious.ui.session;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.ui.common.behaviour.AppBarAware;
import com.allenex.eventicious.ui.common.behaviour.AppBarHeaderWithTabsBehaviour;
import com.allenex.eventicious.ui.common.behaviour.ToolbarTitleScrollBehaviour;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.common.menu.ToolbarMenuInflater;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.utils.ViewHelper;
import com.allenex.eventicious.ui.common.widget.FrameLayout;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.common.widget.ToolbarBadgePresenter;
import com.allenex.eventicious.ui.common.widget.ViewPager;
import com.allenex.eventicious.ui.common.widget.adapter.TabSelectionAdapter;
import com.allenex.eventicious.ui.pager.TabPagerAdapter;
import com.allenex.eventicious.ui.session.question.KeyboardScrollBehaviour;
import com.allenex.eventicious.ui.session.views.SessionHeaderView;
import com.allenex.eventicious.utils.KeyboardUtils;
import com.allenex.openplant1.mercurydevelios.R;

import flow.Flow;

import java.util.List;

final class SessionView extends FrameLayout implements
        BasePresenter.RefreshListener, ContentView,
        SessionContract.SessionDisplay {

    private final TextView toolbarTitleView;
    private final SessionHeaderView headerView;
    private final AppBarLayout appBarLayout;
    private final View contentView;
    private final ViewPager viewPager;
    private final TabPagerAdapter<SessionTab> adapter;
    private final MenuItem favoriteMenuItem;
    /**
     * Holds only the keyboard-height subscription, taken when the view appears and cleared when it
     * disappears.
     */
    private final io.reactivex.disposables.CompositeDisposable disposable = new io.reactivex.disposables.CompositeDisposable();
    private SessionContract.SessionPresenterContract presenter;

    /**
     * A tab tap selects that page as a user choice, never as the initial selection.
     */
    private final TabSelectionAdapter tabSelectionListener = new TabSelectionAdapter() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            SessionView.this.onTabSelected(tab.getPosition(), false, true);
        }
    };

    public SessionView(final Context context) {
        this(context, null);
    }

    public SessionView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SessionView(final Context context, final AttributeSet attrs, final int defStyleAttrs) {

        // The session theme wraps the given context, so the inflation below uses the session
        // styles.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Session_Details), attrs, defStyleAttrs);

        inflate(getContext(), R.layout.v_session, this);

        contentView = findViewById(R.id.session_content);
        headerView = findViewById(R.id.session_header);
        TabLayout headerTabLayout = headerView.findViewById(R.id.session_header_tab_layout);
        View headerMainView = headerView.findViewById(R.id.session_header_title);

        viewPager = findViewById(R.id.session_viewpager);
        // With swiping off, pages change only through the header tabs or code.
        viewPager.setSwipeEnabled(false);
        adapter = new TabPagerAdapter<>(viewPager);
        headerView.setViewPager(viewPager);

        Toolbar toolbar = findViewById(R.id.session_toolbar);
        toolbar.setNavigationPresenter(new ToolbarBadgePresenter(getContext()));
        // The navigation button does what back does: left unhandled here, it goes back in history.
        toolbar.setNavigationOnClickListener(v -> {
            if (!onBackPressed()) {
                Flow.get(v).goBack();
            }
        });
        toolbar.setMenuInflater(new ToolbarMenuInflater(getContext()));
        toolbar.inflateMenu(R.menu.m_favorite);
        // Kept so that showFavoriteButton and onMenuItemClicked read and update the same item.
        favoriteMenuItem = toolbar.getMenu().findItem(R.id.menu_favorite);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);
        toolbarTitleView = toolbar.findViewById(R.id.session_toolbar_title);

        appBarLayout = findViewById(R.id.session_appbar_layout);
        // Three listeners react to app bar scrolling: the toolbar title, the header with its tabs,
        // and keyboard-related scrolling of this view.
        appBarLayout.addOnOffsetChangedListener(new ToolbarTitleScrollBehaviour(toolbar, toolbarTitleView, headerMainView));
        appBarLayout.addOnOffsetChangedListener(new AppBarHeaderWithTabsBehaviour(headerView, headerTabLayout));
        appBarLayout.addOnOffsetChangedListener(new KeyboardScrollBehaviour(this));
    }

    void setPresenter(SessionContract.SessionPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
        // presenter must already be set, or this throws.
        presenter.attach(this);
    }

    @Override
    public void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        presenter.detach();
    }

    @Override
    public void onViewAppeared() {
        disposable.add(ViewHelper.subscribeKeyboardHeight(contentView));
        // Takes the pager child at the current item's index as the visible page and forwards the
        // appear event and the app bar to it.
        View child = this.viewPager.getChildAt(this.viewPager.getCurrentItem());
        if (child instanceof BasePresenter.RefreshListener) {
            ((BasePresenter.RefreshListener) child).onViewAppeared();
        }
        if (child instanceof AppBarAware) {
            ((AppBarAware) child).setAppBar(appBarLayout, false);
        }
    }

    @Override
    public void onViewDisappeared() {
        // Drops the keyboard subscription and forwards disappearance to the current page.
        disposable.clear();
        View child = this.viewPager.getChildAt(this.viewPager.getCurrentItem());
        if (child instanceof BasePresenter.RefreshListener) {
            ((BasePresenter.RefreshListener) child).onViewDisappeared();
        }
    }

    @Override
    public void showSession(Session session) {

        toolbarTitleView.setText(session.getTitle());
        headerView.show(session);
    }

    @Override
    public void showTabs(final List<SessionTab> tabs, final int infoTabIndex) {

        // Read before setTabs replaces the list, so it is true only when no tabs were shown yet.
        boolean initialLoad = adapter.getCount() == 0;
        adapter.setTabs(tabs);
        // A single tab hides the tab strip, selects page 0 and uses scroll behaviour 0; two or
        // more keep the strip with behaviour 1.
        if (tabs.size() == 1) {
            headerView.hideTabLayout();
            onTabSelected(0, initialLoad, false);
            headerView.setScrollBehaviour(0);
        } else {
            // Only the first load jumps to the Info page, so a reload keeps the page the user
            // chose.
            if (initialLoad) {
                for (int i = 0; i < tabs.size(); i++) {
                    if (tabs.get(i).getType().equals(SessionTab.Type.INFO)) {
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
            }

            headerView.showTabs(tabs, infoTabIndex, initialLoad);
            headerView.setTabSelectionListener(tabSelectionListener);
            headerView.setScrollBehaviour(1);
            int selectedIndex = viewPager.getCurrentItem();
            // Clamps a stale index: current item 2 after a reload down to two tabs selects page 0.
            if (selectedIndex < 0 || selectedIndex >= tabs.size()) {
                selectedIndex = 0;
            }
            onTabSelected(selectedIndex, initialLoad, false);
        }
    }

    @Override
    public void showFavoriteButton(final boolean isFavorite) {

        if (favoriteMenuItem.isChecked() != isFavorite) {
            favoriteMenuItem.setChecked(isFavorite);
        }
        // The toolbar draws the icon with its own states, without the item's check: the icon is
        // given in the state that the check picks.
        final Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.session_favorite).mutate();
        icon.setState(isFavorite ? new int[] {android.R.attr.state_checked} : new int[0]);
        favoriteMenuItem.setIcon(icon.getCurrent());
    }

    @Override
    public boolean onBackPressed() {
        // The keyboard is hidden whether or not the presenter handles the back press.
        KeyboardUtils.hideKeyboard(getFocusedChild());
        return presenter.onBackPressed();
    }

    private void onTabSelected(final int index, final boolean initialSelection, final boolean byUser) {

        // Before the pager has laid out its pages there is no child to notify, so the same
        // selection is retried once after this view's next layout.
        if (viewPager.getChildCount() == 0) {
            addOnLayoutChangeListener(new OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    removeOnLayoutChangeListener(this);
                    onTabSelected(index, initialSelection, byUser);
                }
            });
        } else {
            // The initial selection has no earlier page to notify.
            if (!initialSelection) {
                View oldTab = this.viewPager.getChildAt(this.viewPager.getCurrentItem());
                if (oldTab instanceof BasePresenter.RefreshListener) {
                    ((BasePresenter.RefreshListener) oldTab).onViewDisappeared();
                }
            }
            // Switches without animation, then reads the child at that index as the new page.
            viewPager.setCurrentItem(index, false);
            View newTab = this.viewPager.getChildAt(index);
            if (newTab instanceof BasePresenter.RefreshListener) {
                ((BasePresenter.RefreshListener) newTab).onViewAppeared();
            }
            if (newTab instanceof AppBarAware) {
                ((AppBarAware) newTab).setAppBar(appBarLayout, byUser);
            }
            // Tells the presenter the tab type, which it reports to analytics.
            presenter.onTabSelected(adapter.getTab(index).getType());
        }
    }

    private boolean onMenuItemClicked(MenuItem item) {
        if (item == favoriteMenuItem) {
            // The check is flipped locally first, and the new state is what the presenter stores.
            item.setChecked(!item.isChecked());
            presenter.setFavorite(item.isChecked());
            return true;
        }
        return false;
    }

    @Override
    public void onViewDestroyed() {
        ViewRegistry.release(this);
    }
}
