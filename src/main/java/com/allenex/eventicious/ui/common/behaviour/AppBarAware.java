package com.allenex.eventicious.ui.common.behaviour;

import android.support.design.widget.AppBarLayout;

/**
 * A page that works with the app bar of the screen hosting it, e.g. collapses it when shown.
 */
public interface AppBarAware {

    /**
     * @param animate whether changes to the bar are animated, e.g. after a tab tap by the user
     */
    void setAppBar(AppBarLayout appBarLayout, boolean animate);
}
