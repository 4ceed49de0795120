package com.allenex.eventicious.ui.common.widget.adapter;

import android.support.design.widget.TabLayout;

/**
 * A tab selection listener that does nothing; subclasses override the callbacks they need.
 */
public class TabSelectionAdapter implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
