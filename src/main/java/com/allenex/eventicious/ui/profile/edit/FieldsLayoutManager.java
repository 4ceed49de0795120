/*
 * Vertical LinearLayoutManager for the profile form that handles child focus requests itself. It
 * remembers the last focused row. Input rows that are not passively focused are smooth-scrolled so
 * they snap to the top, and other rows get the default handling.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allenex.eventicious.ui.profile.views.InputView;

import java.lang.ref.WeakReference;

/**
 * Прокручивает список к сфокусированным элементам включая элементы, получившие фокус
 * программно.
 */
final class FieldsLayoutManager
        extends LinearLayoutManager {

    private final LinearSmoothScroller scroller;

    /**
     * Held weakly so a detached or recycled row is not kept alive.
     */
    private WeakReference<View> currentFocus;

    FieldsLayoutManager(Context context) {
        super(context, VERTICAL, false);
        scroller = new TopLinearScroller(context);
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state,
                                       View child, View focused) {
        // Returning true for the same row suppresses repeated scrolling while focus moves within
        // it.
        if (currentFocus != null && currentFocus.get() == child) {
            // Вьюшка уже в фокусе
            return true;
        }

        currentFocus = new WeakReference<>(child);

        if (!InputView.class.isAssignableFrom(child.getClass())) {
            return super.onRequestChildFocus(parent, state, child, focused);
        }

        // Passively focused inputs keep their position, because returning true skips the scroll.
        if (child instanceof InputView && InputView.class.cast(child).isPassiveFocused()) {
            return true;
        }

        scroller.setTargetPosition(getPosition(child));
        startSmoothScroll(scroller);
        return true;
    }

    private static final class TopLinearScroller
            extends LinearSmoothScroller {

        public TopLinearScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Aligns the target row's top with the list's top instead of scrolling only until it
            // is visible.
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }
}
