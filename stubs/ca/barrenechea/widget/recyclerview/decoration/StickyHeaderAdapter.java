/*
 * Small working replacement for the sticky-header item decoration of header-decor
 * (ca.barrenechea.widget.recyclerview.decoration), which no package registry serves. It holds only
 * the members the app calls, with the position listener the app sets on it.
 */
package ca.barrenechea.widget.recyclerview.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose items fall into groups, each shown under one header.
 *
 * @param <T> the holder of the header views
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    /**
     * The group of the item at a position; StickyHeaderDecoration.NO_HEADER_ID for an item shown
     * without a header. Neighbouring items with one id share a header.
     */
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T holder, int position);
}
