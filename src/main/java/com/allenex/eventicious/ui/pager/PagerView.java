/*
 * Screen with a toolbar, a TabLayout and a ViewPager whose pages are built from Tab objects
 * through TabPagerAdapter; it is the View2 that a PagerContract.Presenter fills. The presenter is
 * attached and detached together with the window, and it receives toolbar navigation and search
 * clicks. Page visibility is relayed by hand. When this view appears, when a tab is selected, or
 * when the selected tab's page is created after appearing, that page gets onViewAppeared, and if
 * it is a ConfirmationView its screen is tracked; the reverse path sends onViewDisappeared. Pages
 * are looked up by their position tag, and the toolbar's bottom edge is pushed to the pages as
 * their top content inset.
 */
package com.allenex.eventicious.ui.pager;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.MenuRes;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.allenex.eventicious.App;
import com.allenex.eventicious.StyleableIds;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.lifecycle.Lifecycle;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.eventicious.ui.common.activity.ActivityService;
import com.allenex.eventicious.ui.common.menu.ToolbarMenuInflater;
import com.allenex.eventicious.ui.common.utils.ThemeUtils;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.common.widget.ViewPager;
import com.allenex.eventicious.ui.common.widget.adapter.TabSelectionAdapter;
import com.allenex.eventicious.ui.common.widget.ToolbarBadgePresenter;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.List;

/**
 * Pager with tabs.
 */
public class PagerView extends ConstraintLayout
        implements BasePresenter.RefreshListener, ContentView,
        ActivityService.ViewLifecycle, ActivityService.ViewVisibility, PagerContract.View2 {

    private final Toolbar toolbar;
    private final TabLayout tabLayout;
    private final ViewPager viewPager;

    private final TabPagerAdapter<Tab> adapter;

    /**
     * Taken from the app component at construction and used only to track the screen name of a
     * page that becomes selected.
     */
    private Analytics analytics;

    /**
     * Has to be set before the view is attached to a window, because navigation clicks, attach,
     * detach, back and search all dereference it without a null check.
     */
    private PagerContract.Presenter presenter;

    /**
     * Between onViewAppeared and onViewDisappeared.
     */
    private boolean appeared;

    public PagerView(Context context) {
        this(context, null);
    }

    public PagerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.pagerViewStyle);
    }

    public PagerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped in the theme found at contentTheme, so getContext() and the
        // inflated layout use that theme, while the styled attributes below are read from the
        // unwrapped context.
        super(new ContextThemeWrapper(context, ThemeUtils.resolveResourceId(context, R.attr.contentTheme)), attrs, defStyleAttr);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.ContactItemStyleable.PagerView, defStyleAttr, 0);
        // Index 0 of the styleable array names the layout to inflate, with v_pager as the default.
        final int layoutId = attributes.getResourceId(0, R.layout.v_pager);
        attributes.recycle();
        inflate(getContext(), layoutId, this);

        toolbar = findViewById(R.id.pager_view_toolbar);
        toolbar.setNavigationOnClickListener(v -> presenter.onNavigationClick());
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);
        toolbar.setNavigationPresenter(new ToolbarBadgePresenter(getContext()));
        toolbar.setMenuInflater(new ToolbarMenuInflater(getContext()));

        tabLayout = findViewById(R.id.pager_view_tab_layout);
        tabLayout.addOnTabSelectedListener(new TabSelectionAdapter() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                PagerView.this.onTabSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                PagerView.this.onTabUnselected(tab.getPosition());
            }
        });

        viewPager = findViewById(R.id.pager_view_pager);
        viewPager.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // A page added after the toolbar has been laid out gets the toolbar's bottom as
                // its top inset at once; before layout the bottom is 0, and the layout listener
                // below sends the inset later.
                if (toolbar.getBottom() > 0) {
                    dispatchContentInsets(0, toolbar.getBottom(), 0, 0);
                }
                // The selected tab's page, made after the pager appeared, appears as it comes.
                if (appeared && child == pageAt(tabLayout.getSelectedTabPosition())) {
                    onTabSelected(tabLayout.getSelectedTabPosition());
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });

        // The adapter only keeps the pager and sets its offscreen limit here; it becomes the
        // pager's adapter once setTabs receives a list that differs from its current one.
        adapter = new TabPagerAdapter<>(viewPager);

        // With the default auto-refresh, TabLayout repopulates its tabs whenever the pager's
        // adapter is replaced, which keeps the tab count in setTabs equal to the list size.
        tabLayout.setupWithViewPager(viewPager);

        // Every toolbar relayout sends the new bottom as the top inset, which follows any change
        // in toolbar height.
        toolbar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            dispatchContentInsets(0, bottom, 0, 0);
        });

        analytics = App.get(getContext()).getComponent().getAnalyticsComponent();
    }

    public void setPresenter(PagerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void inflateMenu(@MenuRes int menuRes) {
        toolbar.inflateMenu(menuRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView();
    }

    @Override
    public void onViewAppeared() {
        appeared = true;
        // Re-sends appear to the selected page; if that page is not made yet, pageAt returns null,
        // and the hierarchy listener above does this once the page is added.
        onTabSelected(tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onViewDisappeared() {
        appeared = false;
        onTabUnselected(tabLayout.getSelectedTabPosition());
    }

    @Override
    public void setTabs(List<Tab> tabs) {
        // When the list changed, the adapter is reset on the pager and TabLayout rebuilds its
        // tabs, so the loop below finds them without custom views.
        adapter.setTabs(tabs);

        final int selectedPosition = tabLayout.getSelectedTabPosition();

        // Tab i is paired with tabs.get(i), which relies on the tab count equalling the list size.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab != null) {
                if (tab.getCustomView() == null) {
                    // Only tabs without a custom view get one, so an unchanged list does not
                    // create tab views twice.
                    final View tabView = tabs.get(i).createTabView(getContext(), tab);
                    final View spaceView = tabView.findViewById(R.id.space);
                    // A tab view holding a child with id space gets that child's height set to the
                    // space_6 dimension.
                    if (spaceView != null) {
                        spaceView.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.space_6);
                    }
                }
                if (i == selectedPosition) {
                    tab.select();
                }
            }
        }

        // The TabLayout's first child is taken as the tab strip; when it is a LinearLayout, a
        // transparent drawable space_18 wide and 1 pixel high is set as the divider between tabs,
        // which only adds a gap.
        final View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof LinearLayout) {
            final LinearLayout strip = (LinearLayout) tabStrip;
            strip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            final GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            drawable.setSize(getResources().getDimensionPixelSize(R.dimen.space_18), 1);
            strip.setDividerDrawable(drawable);
        }
    }

    @Override
    public void showTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    @Override
    public void hideTitle() {
        toolbar.setTitle(null);
    }

    @Override
    public void showTabLayout() {
        tabLayout.setVisibility(VISIBLE);
    }

    @Override
    public void hideTabLayout() {
        tabLayout.setVisibility(GONE);
    }

    @Override
    public boolean onBackPressed() {
        return presenter.onBackPressed();
    }

    private boolean onMenuItemClicked(MenuItem item) {
        // Search is consumed; any other item turns swiping back on and returns false, reporting
        // the item as not handled here.
        switch (item.getItemId()) {
            case R.id.search:
                showSearch();
                return true;
            default:
                setSwipeEnabled(true);
                return false;
        }
    }

    private void showSearch() {
        // Swiping is turned off and the current page is told it disappeared before the presenter
        // opens search; clicking any other menu item later turns swiping back on.
        setSwipeEnabled(false);
        onTabUnselected(tabLayout.getSelectedTabPosition());
        presenter.onSearchClicked();
    }

    public void setSwipeEnabled(boolean enabled) {
        viewPager.setSwipeEnabled(enabled);
    }

    private void onTabSelected(int position) {
        final View tabView = pageAt(position);
        if (tabView != null) {
            if (tabView instanceof BasePresenter.RefreshListener) {
                ((BasePresenter.RefreshListener) tabView).onViewAppeared();
            }

            if (tabView instanceof ConfirmationView) {
                analytics.trackScreen(((ConfirmationView) tabView).getScreenName());
            }
        }
    }

    /**
     * The page of the position, known by its position tag, or null while it is not made: the
     * pager's children are not in the pages' order (a page made before the one restored on a later
     * tab is added in front of it).
     */
    private View pageAt(int position) {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            // Boxing the position lets equals compare it to the tag as an Integer, so a page with
            // no tag or with a tag of another type never matches.
            if (Integer.valueOf(position).equals(viewPager.getChildAt(i).getTag(R.id.viewpager_position_tag))) {
                return viewPager.getChildAt(i);
            }
        }
        return null;
    }

    private void onTabUnselected(int position) {
        final View view = pageAt(position);
        if (view != null) {
            ((BasePresenter.RefreshListener) view).onViewDisappeared();
        }
    }

    /**
     * Only the top value is passed on; every page implementing Lifecycle gets zero for left, right
     * and bottom, whatever was passed in.
     */
    private void dispatchContentInsets(int left, int top, int right, int bottom) {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            final View view = viewPager.getChildAt(i);
            if (view instanceof Lifecycle) {
                final Lifecycle content = (Lifecycle) view;
                content.dispatchContentInsets(0, top, 0, 0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes only to the selected tab's page, and only when that page implements
        // ViewLifecycle; otherwise it is dropped.
        final int position = tabLayout.getSelectedTabPosition();

        final View view = pageAt(position);
        if (view != null) {
            if (view instanceof ActivityService.ViewLifecycle) {
                ((ActivityService.ViewLifecycle) view).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results likewise go only to the selected page, and only when it implements
        // ViewVisibility.
        final int position = tabLayout.getSelectedTabPosition();

        final View view = pageAt(position);
        if (view != null) {
            if (view instanceof ActivityService.ViewVisibility) {
                ((ActivityService.ViewVisibility) view).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onViewDestroyed() {
        ViewRegistry.release(this);
    }

}
