/*
 * Moves a content view in step with a collapsing app bar on each offset change, and keeps the
 * given input views at zero translation.
 */
package com.allenex.eventicious.ui.common.utils;

import android.support.design.widget.AppBarLayout;
import android.view.View;

import com.allenex.openplant1.mercurydevelios.R;

public class AppBarListener implements AppBarLayout.OnOffsetChangedListener {
    private final View[] inputViews;
    private final View contentView;
    private final int tabLayoutMinimumHeight;

    public AppBarListener(View contentView, View... inputViews) {
        this.contentView = contentView;
        this.inputViews = inputViews;
        tabLayoutMinimumHeight = contentView.getContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.details_header_min_height);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when the bar is expanded and negative while it collapses. With a
        // minimum height of 56 and a bar height of 200, an offset of 0 gives -144 and an offset of
        // -144 gives 0.
        int posY = tabLayoutMinimumHeight - appBarLayout.getHeight() - verticalOffset;
        for (View inputView : inputViews) {
            inputView.setTranslationY(0f);
        }
        contentView.setTranslationY(posY);
    }
}
