/*
 * Small working replacement for the adapter2recyclerx recycler-adapter library
 * (com.minyushov.android.adapter2recyclerx), which no package registry serves. It holds only the
 * members the app calls; the class and member names are read from how the app uses them.
 */
package com.minyushov.android.adapter2recyclerx;

import com.minyushov.android.adapter2recyclerx.diff.DiffCallback;

import java.util.List;

/**
 * Diffs two lists of RecyclerItems by the items' own comparisons. Items of different classes never
 * match.
 */
public class ItemDiffCallback extends DiffCallback {
    private final List<? extends RecyclerItem> oldItems;
    private final List<? extends RecyclerItem> newItems;

    public ItemDiffCallback(List<? extends RecyclerItem> oldItems, List<? extends RecyclerItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        final RecyclerItem oldItem = oldItems.get(oldItemPosition);
        final RecyclerItem newItem = newItems.get(newItemPosition);
        return oldItem.getClass() == newItem.getClass() && oldItem.areItemsTheSame(newItem);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).areContentsTheSame(newItems.get(newItemPosition));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).getChangePayload(newItems.get(newItemPosition));
    }
}
