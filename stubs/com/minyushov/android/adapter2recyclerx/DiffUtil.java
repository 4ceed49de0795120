/*
 * Small working replacement for the adapter2recyclerx recycler-adapter library
 * (com.minyushov.android.adapter2recyclerx), which no package registry serves. It holds only the
 * members the app calls; the class and member names are read from how the app uses them.
 */
package com.minyushov.android.adapter2recyclerx;

import android.support.v7.widget.RecyclerView;

import com.minyushov.android.adapter2recyclerx.diff.DiffCallback;

/**
 * Computes list differences with the support library's DiffUtil.
 */
public final class DiffUtil {

    /**
     * The same as calculateDiff(callback, true): moves are detected.
     */
    public static DiffResult calculateDiff(DiffCallback callback) {
        return calculateDiff(callback, true);
    }

    public static DiffResult calculateDiff(DiffCallback callback, boolean detectMoves) {
        return new DiffResult(android.support.v7.util.DiffUtil.calculateDiff(callback, detectMoves));
    }

    /**
     * The changes between two lists, to be told to the adapter that now shows the new list.
     */
    public static final class DiffResult {
        private final android.support.v7.util.DiffUtil.DiffResult result;

        DiffResult(android.support.v7.util.DiffUtil.DiffResult result) {
            this.result = result;
        }

        public void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
            result.dispatchUpdatesTo(adapter);
        }
    }
}
