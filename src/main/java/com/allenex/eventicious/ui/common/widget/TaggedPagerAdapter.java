/*
 * Pager adapter whose pages are plain views built by subclasses in createView. Each page is added
 * to the pager directly, tagged with its position, and serves as its own key object.
 */
package com.allenex.eventicious.ui.common.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.openplant1.mercurydevelios.R;

public abstract class TaggedPagerAdapter extends PagerAdapter {

    public abstract View createView(final int position, final ViewGroup container);

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {

        final android.support.v4.view.ViewPager viewPager = (android.support.v4.view.ViewPager) container;
        final View childView = createView(position, container);

        childView.setTag(R.id.viewpager_position_tag, position);

        // Pages at or before the current item go to child index 0, later ones to the end; with
        // current item 2, page 1 is inserted first and page 3 appended.
        final int childIndex = position <= viewPager.getCurrentItem() ? 0 : viewPager.getChildCount();
        viewPager.addView(childView, childIndex);

        return childView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {

        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }

    @Override
    public int getItemPosition(final Object object) {
        // Reports the position stored on the page when it was created.
        return (int) ((View) object).getTag(R.id.viewpager_position_tag);
    }
}
