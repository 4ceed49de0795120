/*
 * Small working replacement for the double-header item decoration of header-decor
 * (ca.barrenechea.widget.recyclerview.decoration), which no package registry serves. It holds only
 * the members the app calls.
 */
package ca.barrenechea.widget.recyclerview.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose items fall into groups, each under one header, and within them into sub-groups,
 * each under one sub-header drawn below the header.
 *
 * @param <H> the holder of the header views
 * @param <S> the holder of the sub-header views
 */
public interface DoubleHeaderAdapter<H extends RecyclerView.ViewHolder, S extends RecyclerView.ViewHolder> {

    /**
     * The group of the item at a position; -1 for an item shown without a header. Neighbouring
     * items with one id share a header.
     */
    long getHeaderId(int position);

    /**
     * The sub-group of the item at a position; -1 for an item shown without a sub-header.
     */
    long getSubHeaderId(int position);

    H onCreateHeaderHolder(ViewGroup parent);

    S onCreateSubHeaderHolder(ViewGroup parent);

    void onBindHeaderHolder(H holder, int position);

    void onBindSubHeaderHolder(S holder, int position);
}
