/*
 * Feeds a list diff with copies of two lists, treating a null list as empty. Items match when
 * Objects.equals says so. A matched pair is always reported as having the same contents, so a
 * match never produces a change update. Subclasses read the copies through the protected getters.
 */
package com.allenex.eventicious.ui.common.utils;

import com.minyushov.android.adapter2recyclerx.diff.DiffCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Callback для сравнения содержимого списков
 */
public class ListDiffCallback<T> extends DiffCallback {
    /**
     * Both lists are copied in the constructor, so later changes to the caller's lists don't alter
     * the sizes or items compared.
     */
    private final List<T> oldList = new ArrayList<>();
    private final List<T> newList = new ArrayList<>();

    public ListDiffCallback(List<T> oldList, List<T> newList) {
        if (oldList != null) {
            this.oldList.addAll(oldList);
        }

        if (newList != null) {
            this.newList.addAll(newList);
        }
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Objects.equals treats two nulls as equal. For example, old [null, "a"] and new [null]
        // match at positions 0 and 0.
        return Objects.equals(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return true;
    }

    protected List<T> getOldList() {
        return oldList;
    }

    protected List<T> getNewList() {
        return newList;
    }
}
