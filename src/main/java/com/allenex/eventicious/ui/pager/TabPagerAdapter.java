/*
 * Pager adapter over a list of Tab objects: the page count comes from the list size, and creating
 * a page is delegated to that tab's createView. setTabs replaces the list only when it differs by
 * equals. It then detaches the adapter from the pager and attaches it again so that every page is
 * rebuilt from the new list.
 */
package com.allenex.eventicious.ui.pager;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.widget.TaggedPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Adapter for views with corresponding tabs.
 */
public class TabPagerAdapter<T extends Tab> extends TaggedPagerAdapter {

    private final ViewPager viewPager;
    private final List<T> tabs = new ArrayList<>();

    public TabPagerAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;

        // Keeps up to two pages on each side of the current one alive instead of destroying them.
        this.viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public View createView(int position, ViewGroup container) {
        return tabs.get(position).createView(container.getContext());
    }

    public void setTabs(List<T> tabs) {
        // Example: passing a list equal to the current one leaves the pages untouched, while a
        // list with one more tab clears and refills the copy and resets the pager.
        if (!Objects.equals(tabs, this.tabs)) {
            this.tabs.clear();
            this.tabs.addAll(tabs);

            // Setting null before this adapter again makes the pager discard its current pages and
            // build them anew from the refilled list.
            viewPager.setAdapter(null);
            viewPager.setAdapter(this);
        }
    }

    public T getTab(int position) {
        return tabs.get(position);
    }
}
