/*
 * Menu screen view: a themed frame with a toolbar whose navigation button closes the menu, and a
 * grid RecyclerView of menu items. The constructor applies the menu theme, inflates the layout,
 * gives the grid layout manager span sizes per item type, and binds the component, header,
 * divider, logo and footer renderers to a MenuAdapter. setPresenter must be called before the view
 * is attached, because attach and detach are forwarded on window attach and detach and again on
 * appear and disappear. showData resizes the grid from the number of component items and swaps in
 * the new list. setCloseable, driven by the presenter, shows or hides the toolbar and clears the
 * activated row.
 */
package com.allenex.eventicious.ui.menu;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.cuttingedge.adapter2recycler.RecyclerItem;
import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.ui.common.decoration.OffsetDecoration;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;
import com.allenex.eventicious.ui.common.utils.ThemeUtils;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.widget.FrameLayout;
import com.allenex.eventicious.ui.menu.bottom.MenuFooter;
import com.allenex.eventicious.ui.menu.bottom.MenuLogo;
import com.allenex.eventicious.ui.menu.divider.MenuDivider;
import com.allenex.eventicious.ui.menu.items.ComponentItem;
import com.allenex.eventicious.ui.menu.items.ComponentSelection;
import com.allenex.eventicious.ui.menu.items.ItemBinder;
import com.allenex.eventicious.ui.menu.top.MenuTopAdapter;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.List;

final class MenuView extends FrameLayout implements ConfirmationView, BasePresenter.RefreshListener, MenuContract.MenuViewContract {

    private final Toolbar toolbar;
    private final RecyclerView menuView;
    private final MenuLayoutManager layoutManager;
    private final MenuAdapter adapter;

    private MenuContract.MenuPresenterContract presenter;

    public MenuView(final Context context) {
        this(context, null);
    }

    public MenuView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // Wrapping the context applies the menu theme attribute to this view and to every view
        // inflated under it; getContext() below returns the wrapper.
        super(new ContextThemeWrapper(context, ThemeUtils.resolveThemeAttr(context, R.attr.menuTheme)), attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_menu, this);

        menuView = (RecyclerView) findViewById(R.id.menu_view);
        toolbar = (Toolbar) findViewById(R.id.menu_toolbar);

        menuView.addItemDecoration(OffsetDecoration.sameOffset(getContext().getResources().getDimensionPixelOffset(R.dimen.menu_component_item_margin)));
        layoutManager = new MenuLayoutManager(getContext());
        // Header, divider, footer and logo rows take the span counts their classes compute from
        // the layout manager; every other item, such as a component, takes one cell. adapter is
        // assigned further down, but this lookup runs only during layout, after the constructor
        // has finished.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                RecyclerItem item = adapter.getList().get(position);
                if (item instanceof MenuTopAdapter.MenuTopItem) {
                    return MenuTopAdapter.getSpanCount(layoutManager);
                } else if (item instanceof MenuDivider.MenuDividerItem) {
                    return MenuDivider.getSpanCount(layoutManager);
                } else if (item instanceof MenuFooter.MenuFooterItem) {
                    return MenuFooter.getSpanCount(layoutManager);
                } else if (item instanceof MenuLogo.MenuLogoItem) {
                    return MenuLogo.getSpanCount(layoutManager);
                } else {
                    return 1;
                }
            }
        });
        menuView.setLayoutManager(layoutManager);
        // With no item animator, list changes show at once, without animation.
        menuView.setItemAnimator(null);

        toolbar.setNavigationOnClickListener(v -> onCloseClick());

        adapter = new MenuAdapter(menuView);

        // A tap on a component goes straight to the presenter, so setPresenter must have been
        // called before the first tap.
        new ItemBinder() {
            @Override
            public void onComponentSelected(ComponentSelection selection) {
                presenter.selectItem(selection);
            }
        }.bindTo(adapter);

        // MenuTopAdapter and MenuLogo receive the original context, not the themed wrapper.
        new MenuTopAdapter(context).bindTo(adapter);

        new MenuDivider().bindTo(adapter);

        new MenuLogo(context).bindTo(adapter);

        new MenuFooter() {
            @Override
            protected void onBrandingClick(MenuBranding branding) {
                branding.openWebsite(MenuView.this.getContext());
            }
        }.bindTo(adapter);
    }

    void setPresenter(final MenuContract.MenuPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setItemSelected(RecyclerItem item) {
        adapter.setActivatedItem(item);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Together with onViewAppeared this can call attach twice; the presenter clears its
        // subscriptions on each attach.
        presenter.attach(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        presenter.detach();
    }

    @Override
    public void onViewAppeared() {
        this.presenter.attach(this);
        this.presenter.refresh();
    }

    @Override
    public void onViewDisappeared() {
        this.presenter.detach();
    }

    @Override
    public void showData(List<RecyclerItem> items) {
        // Only component items count toward the large-menu threshold; header, divider, logo and
        // footer rows do not.
        int componentsCount = 0;
        for (RecyclerItem item : items) {
            if (item instanceof ComponentItem) {
                ++componentsCount;
            }
        }

        // The span count is updated before the list swap, so the rows that follow are laid out
        // with it.
        layoutManager.setComponentCount(componentsCount);

        int width = layoutManager.getLayoutWidth();
        ViewGroup.LayoutParams layoutParams = menuView.getLayoutParams();
        // A width of zero or less falls back to MATCH_PARENT.
        layoutParams.width = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
        menuView.setLayoutParams(layoutParams);

        // The first list is swapped in with detectMoves. For later lists the diff is computed
        // first, because swap replaces the list that adapter.getList() returns. The adapter then
        // swaps without detectMoves and receives the diff's updates.
        if (adapter.getList().size() == 0) {
            adapter.swap(items, true);
        } else {
            com.minyushov.android.adapter2recyclerx.DiffUtil.DiffResult diffResult = com.minyushov.android.adapter2recyclerx.DiffUtil.calculateDiff(new MenuDiffCallback(adapter.getList(), items));
            adapter.swap(items, false);
            diffResult.dispatchUpdatesTo(adapter);
        }

        // swap drops the activation when the activated item is gone; in that case the toolbar is
        // hidden.
        if (adapter.getActivatedItem() == null) {
            setCloseable(false);
        }
    }

    @Override
    public void setCloseable(final boolean closeable) {
        if (closeable) {
            ViewAnimations.fadeIn(toolbar, null);
        } else {
            ViewAnimations.fadeOut(toolbar, null);
            // Hiding the close control also clears the activated row, so the toolbar and the
            // adapter both show that nothing is selected.
            adapter.setActivatedItem(null);
        }
    }

    private void onCloseClick() {
        presenter.onClose();
    }

    @Override
    public String getScreenName() {
        return "Menu";
    }

    @Override
    public void onViewDestroyed() {
        ViewRegistry.unregister(this);
    }

}
