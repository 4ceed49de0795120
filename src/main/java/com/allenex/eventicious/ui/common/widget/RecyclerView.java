/*
 * Extends the support RecyclerView with layout-manager state that is restored on demand, plus
 * scroll queries for a LinearLayoutManager. onSaveInstanceState bundles the view's own state with
 * the layout manager's. onRestoreInstanceState restores only the view's part and parks the
 * layout-manager part in savedState. restoreStateIfNeeded then applies that part once. The scroll
 * helpers read the first and last visible items and compare their edges with the padded view
 * bounds.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerView extends android.support.v7.widget.RecyclerView {

    /**
     * Offset used by scrollToBottom: the last item's top edge is requested 9999 pixels above the
     * list's top edge.
     */
    private final static int UNDEFINED_BOTTOM_SCROLL_OFFSET = -9999;
    private final static String SAVED_LAYOUT_MANAGER = "recycler-view-layout-manager-state";
    private final static String SAVED_SUPER_STATE = "recycler-view-super-state";

    /**
     * Layout-manager state from the last restore, held until restoreStateIfNeeded consumes it;
     * hasSavedState reports whether it is still pending.
     */
    private Parcelable savedState;

    public RecyclerView(final Context context) {
        super(context);
    }

    public RecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(SAVED_SUPER_STATE, super.onSaveInstanceState());
        // Requires a layout manager to be set; the two parts go under separate keys so restore can
        // split them again.
        bundle.putParcelable(SAVED_LAYOUT_MANAGER, getLayoutManager().onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            // A state that is not a Bundle goes straight to super and leaves savedState as it was.
            savedState = bundle.getParcelable(SAVED_LAYOUT_MANAGER);
            state = bundle.getParcelable(SAVED_SUPER_STATE);
        }
        super.onRestoreInstanceState(state);
    }

    public void restoreStateIfNeeded() {
        // Applies the parked state at most once, then drops it so later calls do nothing.
        if (savedState != null) {
            getLayoutManager().onRestoreInstanceState(savedState);
            savedState = null;
        }
    }

    /**
     * Returns the first visible adapter position and how far the first child's decorated top sits
     * from the top padding. A decorated top of 20 with padding 32 gives offset -12, partly
     * scrolled off. The cast here is unchecked, so a LinearLayoutManager is required.
     */
    public Pair<Integer, Integer> getScrollPosition() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        final int position = layoutManager.findFirstVisibleItemPosition();
        int offset = 0;
        final View firstView = getChildAt(0);
        if (firstView != null) {
            offset = layoutManager.getDecoratedTop(firstView) - layoutManager.getPaddingTop();
        }
        return new Pair<>(position, offset);
    }

    public boolean isScrollable() {
        if (!(getLayoutManager() instanceof LinearLayoutManager)) {
            throw new RuntimeException("isScrollable() can be used only with LinearLayoutManager");
        }
        final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        final Adapter adapter = getAdapter();
        // A list with no adapter items or no laid-out children counts as not scrollable.
        if (layoutManager == null || adapter == null || getChildCount() == 0 || adapter.getItemCount() == 0) {
            return false;
        }

        int topItemPosition = layoutManager.findFirstVisibleItemPosition();
        int firstItemTop = layoutManager.findViewByPosition(topItemPosition).getTop();
        // Scrollable if anything is already hidden above: a first visible position past 0, or a
        // first item whose top is above the view's top.
        if (topItemPosition > 0 || firstItemTop < 0) {
            return true;
        }

        int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        if (lastItemPosition == NO_POSITION) {
            return false;
        }

        int lastItemBottom = layoutManager.findViewByPosition(lastItemPosition).getBottom();
        // Otherwise scrollable if the last visible item reaches below the padded bottom, or if
        // more items follow it.
        return lastItemBottom > getHeight() - getPaddingBottom() ||
                lastItemPosition < adapter.getItemCount() - 1;
    }

    public boolean hasSavedState() {
        return savedState != null;
    }

    public boolean isScrolledToBottom() {
        if (!(getLayoutManager() instanceof LinearLayoutManager)) {
            throw new RuntimeException("isScrolledToBottom() can be used only with LinearLayoutManager");
        }

        final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        final Adapter adapter = getAdapter();
        if (layoutManager == null || getChildCount() == 0 || adapter == null) {
            return false;
        }

        int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        if (lastItemPosition == NO_POSITION) {
            return false;
        }

        int lastItemBottom = layoutManager.findViewByPosition(lastItemPosition).getBottom();
        // Compares only the last visible item's bottom with the padded bottom edge; a bottom of
        // 1200 in a 1248-high view with padding 48 counts as scrolled to bottom.
        return lastItemBottom == getHeight() - getPaddingBottom();
    }

    public void scrollToBottom() {
        if (!(getLayoutManager() instanceof LinearLayoutManager)) {
            throw new RuntimeException("scrollToBottom() can be used only with LinearLayoutManager");
        }

        final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        final Adapter adapter = getAdapter();

        if (layoutManager == null || adapter == null || getChildCount() == 0 || adapter.getItemCount() == 0) {
            return;
        }

        layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, UNDEFINED_BOTTOM_SCROLL_OFFSET);
    }
}
