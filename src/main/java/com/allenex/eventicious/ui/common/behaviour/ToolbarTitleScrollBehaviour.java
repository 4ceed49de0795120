package com.allenex.eventicious.ui.common.behaviour;

import android.support.design.widget.AppBarLayout;
import android.view.View;

/**
 * Shows the toolbar's title once the header title has scrolled up under the toolbar, and hides it
 * while the header title is still in sight.
 */
public final class ToolbarTitleScrollBehaviour implements AppBarLayout.OnOffsetChangedListener {

    private final View toolbar;
    private final View titleView;
    private final View headerTitleView;

    private final int[] location = new int[2];

    public ToolbarTitleScrollBehaviour(View toolbar, View titleView, View headerTitleView) {
        this.toolbar = toolbar;
        this.titleView = titleView;
        this.headerTitleView = headerTitleView;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        toolbar.getLocationInWindow(location);
        final int toolbarBottom = location[1] + toolbar.getHeight();

        headerTitleView.getLocationInWindow(location);
        final int headerTitleBottom = location[1] + headerTitleView.getHeight();

        final int visibility = headerTitleBottom <= toolbarBottom ? View.VISIBLE : View.INVISIBLE;
        if (titleView.getVisibility() != visibility) {
            titleView.setVisibility(visibility);
        }
    }
}
