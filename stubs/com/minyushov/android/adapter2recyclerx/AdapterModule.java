/*
 * Small working replacement for the adapter2recyclerx recycler-adapter library
 * (com.minyushov.android.adapter2recyclerx), which no package registry serves. It holds only the
 * members the app calls; the class and member names are read from how the app uses them.
 */
package com.minyushov.android.adapter2recyclerx;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Creates and binds the rows of one item class in a ModularAdapter.
 *
 * @param <VH> the holder of the rows
 * @param <I>  the item class the rows show
 */
public abstract class AdapterModule<VH extends RecyclerView.ViewHolder, I> {
    private final Class<I> itemClass;

    protected AdapterModule(Class<I> itemClass) {
        this.itemClass = itemClass;
    }

    /**
     * Makes the adapter show its items of this module's class through this module.
     */
    public void attach(ModularAdapter<?> adapter) {
        adapter.addModule(this);
    }

    boolean isModuleFor(Object item) {
        return itemClass.isInstance(item);
    }

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH holder, I item);
}
