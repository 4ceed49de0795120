/*
 * Small working replacement for the adapter2recycler recycler-adapter library
 * (com.cuttingedge.adapter2recycler), which no package registry serves. It holds only the members
 * the app calls; the class and member names are read from how the app uses them.
 */
package com.cuttingedge.adapter2recycler.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cuttingedge.adapter2recycler.Modules.ItemModule;
import com.cuttingedge.adapter2recycler.Modules.OnItemClickListener;
import com.cuttingedge.adapter2recycler.RecyclerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items of several classes. Each item is shown by the attached
 * module for the most specific class the item is an instance of. The adapter sets itself on the
 * builder's RecyclerView.
 *
 * @param <VH> the holder of the rows
 * @param <I>  the item type of the list
 */
public class ModularAdapter<VH extends RecyclerView.ViewHolder, I extends RecyclerItem> extends RecyclerView.Adapter<VH> {
    private final List<I> items;
    private final List<ItemModule> modules = new ArrayList<>();

    public ModularAdapter(ModularAdapterBuilder<I> builder) {
        this.items = builder.items;
        builder.recyclerView.setAdapter(this);
    }

    /**
     * Called by ItemModule.attachTo.
     */
    public void addModule(ItemModule module) {
        modules.add(module);
    }

    public List<I> getList() {
        return items;
    }

    /**
     * Replaces the items. With notify false the caller tells the adapter about the changes itself,
     * for example through a DiffResult.
     */
    public void swap(List<I> newItems, boolean notify) {
        if (newItems != items) {
            items.clear();
            items.addAll(newItems);
        }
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
        int found = -1;
        for (int i = 0; i < modules.size(); i++) {
            final Class<?> itemClass = modules.get(i).getItemClass();
            if (itemClass.isInstance(item)
                    && (found == -1 || modules.get(found).getItemClass() != itemClass
                    && modules.get(found).getItemClass().isAssignableFrom(itemClass))) {
                found = i;
            }
        }
        if (found == -1) {
            throw new IllegalStateException("No module attached for " + item.getClass());
        }
        return found;
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        final ItemModule module = modules.get(viewType);
        final VH holder = (VH) module.onCreateViewHolder(parent);
        if (module instanceof OnItemClickListener) {
            holder.itemView.setOnClickListener(v -> {
                final int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    ((OnItemClickListener) module).onItemClick(items.get(position));
                }
            });
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        modules.get(holder.getItemViewType()).onBindViewHolder(holder, items.get(position));
    }

    /**
     * A bind without payloads goes to onBindViewHolder(holder, position); one with payloads goes to
     * the module's partial bind.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            modules.get(holder.getItemViewType()).onBindViewHolder(holder, items.get(position), payloads);
        }
    }
}
