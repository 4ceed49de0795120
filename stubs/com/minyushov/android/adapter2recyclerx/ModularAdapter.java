/*
 * Small working replacement for the adapter2recyclerx recycler-adapter library
 * (com.minyushov.android.adapter2recyclerx), which no package registry serves. It holds only the
 * members the app calls; the class and member names are read from how the app uses them.
 */
package com.minyushov.android.adapter2recyclerx;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items of several classes, each shown by the module attached
 * for its class. The adapter sets itself on the RecyclerView it is made for.
 *
 * @param <I> the item type of the list
 */
public class ModularAdapter<I> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<I> items;
    private final List<AdapterModule> modules = new ArrayList<>();

    public ModularAdapter(RecyclerView recyclerView, List<I> items) {
        this.items = items;
        recyclerView.setAdapter(this);
    }

    void addModule(AdapterModule module) {
        modules.add(module);
    }

    public List<I> getList() {
        return items;
    }

    public I getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the items. With notify false the caller tells the adapter about the changes itself,
     * for example through a DiffResult.
     */
    public void swap(List<? extends I> newItems, boolean notify) {
        items.clear();
        items.addAll(newItems);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        final I item = items.get(position);
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).isModuleFor(item)) {
                return i;
            }
        }
        throw new IllegalStateException("No module attached for " + item.getClass());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return modules.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        modules.get(holder.getItemViewType()).onBindViewHolder(holder, items.get(position));
    }
}
