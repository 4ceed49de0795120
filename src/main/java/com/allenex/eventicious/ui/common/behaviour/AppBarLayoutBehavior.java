package com.allenex.eventicious.ui.common.behaviour;

import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.ViewGroup;

/**
 * Switches the user's dragging of an app bar on and off.
 */
public final class AppBarLayoutBehavior {

    private AppBarLayoutBehavior() {
    }

    /**
     * Only a bar inside a CoordinatorLayout has a behaviour; for others nothing changes.
     */
    public static void setEnabled(AppBarLayout appBarLayout, final boolean enabled) {
        final ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            return;
        }

        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) params;
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        if (behavior == null) {
            behavior = new AppBarLayout.Behavior();
            layoutParams.setBehavior(behavior);
        }

        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return enabled;
            }
        });
    }
}
