package com.allenex.eventicious.ui.common.behaviour;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps a toolbar shadow view at the bottom edge of the screen's app bar as the bar scrolls.
 * Subclasses decide when the shadow shows.
 */
public class ToolbarShadowBehaviour extends CoordinatorLayout.Behavior<View>
        implements AppBarLayout.OnOffsetChangedListener {

    private View shadowView;
    private AppBarLayout appBarLayout;

    public ToolbarShadowBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Depends on the app bar; the first time a bar is seen this behaviour starts following its
     * offset.
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            if (appBarLayout != dependency) {
                shadowView = child;
                appBarLayout = (AppBarLayout) dependency;
                appBarLayout.addOnOffsetChangedListener(this);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (shadowView != null) {
            shadowView.setY(appBarLayout.getBottom());
        }
    }
}
