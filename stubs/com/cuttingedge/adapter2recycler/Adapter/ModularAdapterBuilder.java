/*
 * Small working replacement for the adapter2recycler recycler-adapter library
 * (com.cuttingedge.adapter2recycler), which no package registry serves. It holds only the members
 * the app calls; the class and member names are read from how the app uses them.
 */
package com.cuttingedge.adapter2recycler.Adapter;

import android.support.v7.widget.RecyclerView;

import com.cuttingedge.adapter2recycler.RecyclerItem;

import java.util.List;

/**
 * Gathers what a ModularAdapter is made from: the RecyclerView it shows its rows in and the list it
 * holds. Subclasses build subclasses of ModularAdapter.
 *
 * @param <I> the item type of the list
 */
public class ModularAdapterBuilder<I extends RecyclerItem> {
    final RecyclerView recyclerView;
    final List<I> items;

    public ModularAdapterBuilder(RecyclerView recyclerView, List<I> items) {
        this.recyclerView = recyclerView;
        this.items = items;
    }

    public ModularAdapter<?, I> build() {
        return new ModularAdapter<>(this);
    }
}
