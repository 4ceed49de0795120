/*
 * Small working replacement for the adapter2recyclerx recycler-adapter library
 * (com.minyushov.android.adapter2recyclerx), which no package registry serves. It holds only the
 * members the app calls; the class and member names are read from how the app uses them.
 */
package com.minyushov.android.adapter2recyclerx;

/**
 * An item of a ModularAdapter's list, which tells DiffUtil whether another item stands for the
 * same entry and whether it shows the same content.
 *
 * @param <T> the item type compared with
 */
public interface RecyclerItem<T> {

    boolean areItemsTheSame(T other);

    boolean areContentsTheSame(T other);
}
