/*
 * Support ViewPager whose swiping can be switched off and whose saved child state is reapplied to
 * pages added after a restore. dispatchRestoreInstanceState keeps the restored container. addView
 * then hands it to each page added later, as TaggedPagerAdapter does through addView(View, int).
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

public class ViewPager extends android.support.v4.view.ViewPager {

    private SparseArray<Parcelable> childrenState;
    private boolean isSwipeEnabled = true;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
        // The container is kept for the life of the view and reused for every later page.
        this.childrenState = container;
    }

    @Override
    public void addView(final View child, final int index) {
        super.addView(child, index);
        if (childrenState != null) {
            child.restoreHierarchyState(childrenState);
        }
    }

    public void setSwipeEnabled(final boolean isSwipeEnabled) {
        this.isSwipeEnabled = isSwipeEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With swiping off the super call is skipped; an IllegalArgumentException from the
        // superclass is swallowed and reported as unhandled.
        try {
            return isSwipeEnabled && super.onTouchEvent(ev);
        } catch (final IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return isSwipeEnabled && super.onInterceptTouchEvent(ev);
        } catch (final IllegalArgumentException e) {
            return false;
        }
    }
}
