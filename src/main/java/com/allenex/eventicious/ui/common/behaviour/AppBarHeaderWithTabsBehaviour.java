/*
 * Fades the direct children of a header view as the app bar collapses, but leaves at full alpha
 * the child that contains the tabs view. The bar calls onOffsetChanged on each scroll, and each
 * call turns the offset into one alpha and applies it.
 */
package com.allenex.eventicious.ui.common.behaviour;

import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fades a header out as the app bar collapses, all but the part that holds its tabs, which stay
 * in full sight to switch pages.
 */
public final class AppBarHeaderWithTabsBehaviour implements AppBarLayout.OnOffsetChangedListener {

    private final View headerView;
    private final View tabsView;

    public AppBarHeaderWithTabsBehaviour(View headerView, View tabsView) {
        this.headerView = headerView;
        this.tabsView = tabsView;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        final int range = appBarLayout.getTotalScrollRange();
        // An offset of 0 gives 1 and the full scroll range gives 0. With a range of 200, an offset
        // of -50 gives 0.75. A bar that cannot scroll keeps everything opaque.
        final float alpha = range == 0 ? 1f : 1f - Math.min(1f, Math.abs(verticalOffset) / (float) range);

        if (!(headerView instanceof ViewGroup)) {
            return;
        }

        final ViewGroup header = (ViewGroup) headerView;
        for (int i = 0; i < header.getChildCount(); i++) {
            final View child = header.getChildAt(i);
            if (!holdsTabs(child)) {
                child.setAlpha(alpha);
            }
        }
    }

    private boolean holdsTabs(View view) {
        // Walks up from the tabs view through its parents, so a child that holds the tabs at any
        // depth is matched.
        for (View v = tabsView; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == view) {
                return true;
            }
        }
        return false;
    }
}
