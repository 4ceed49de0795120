/*
 * Pager navigator backed by Flow. Navigating up makes the menu key the Flow root. Back returns
 * whether Flow could go back. Search does nothing.
 */
package com.allenex.eventicious.ui.pager;

import android.content.Context;

import com.allenex.eventicious.ui.menu.MenuKey;

import flow.Flow;

/**
 * Default navigator for the pager.
 */
public class DefaultNavigator implements PagerContract.Navigator {

    protected final Context context;

    public DefaultNavigator(Context context) {
        this.context = context;
    }

    @Override
    public void navigateUp() {
        MenuKey.setAsRoot(Flow.get(context));
    }

    @Override
    public boolean handleBack() {
        return Flow.get(context).goBack();
    }

    @Override
    public void openSearch() {
        // No search by default.
    }
}
