/*
 * RecyclerView adapter for the menu that adds an activated row to the modular adapter's binding,
 * with at most one row activated at a time. setActivatedItem stores the activated row as an index
 * plus the item, and onBindViewHolder applies it through the view's activated state. When the list
 * is replaced, swap carries the activation over, matching component items by subtitle and other
 * items by equals, or drops it if the item is gone.
 */
package com.allenex.eventicious.ui.menu;

import android.support.v7.widget.RecyclerView;

import com.cuttingedge.adapter2recycler.Adapter.ModularAdapter;
import com.cuttingedge.adapter2recycler.RecyclerItem;
import com.allenex.eventicious.ui.menu.items.ComponentItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

final class MenuAdapter extends ModularAdapter<RecyclerView.ViewHolder, RecyclerItem> {

    /**
     * Null when no row is activated; otherwise index is the item's position in the current list.
     */
    private ActivatedItem activatedItem;

    MenuAdapter(final RecyclerView recyclerView) {
        super(new com.cuttingedge.adapter2recycler.Adapter.ModularAdapterBuilder<>(recyclerView, new ArrayList<>()));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // Applied on every bind, so a recycled holder loses an activated state it had at another
        // position.
        holder.itemView.setActivated(activatedItem != null && activatedItem.index == position);
    }

    ActivatedItem getActivatedItem() {
        return activatedItem;
    }

    void setActivatedItem(final RecyclerItem item) {
        // An item that is not in the list gives -1 from indexOf, which is treated like null and
        // clears the activation.
        final int newActivatedIndex = item != null ? getList().indexOf(item) : -1;
        final int activatedItemIndex = activatedItem != null ? activatedItem.index : -1;

        if (activatedItemIndex != newActivatedIndex) {
            // Redraws the previously activated row so it loses its activated look.
            notifyItemChanged(activatedItemIndex);
        }

        // Example: moving the activation from row 2 to row 5 redraws row 2 above and row 5 here.
        if (newActivatedIndex >= 0) {
            activatedItem = new ActivatedItem(newActivatedIndex, item);
            notifyItemChanged(newActivatedIndex);
        } else {
            activatedItem = null;
        }
    }

    @Override
    public void swap(List<RecyclerItem> newItems, final boolean detectMoves) {
        if (activatedItem != null) {
            final int oldIndex = activatedItem.index;
            // Looks up the activated item in the new list before the superclass replaces the
            // current one.
            final int newIndex = getActivatedItemIndex(newItems);

            if (oldIndex != newIndex) {
                if (newIndex != -1) {
                    activatedItem = new ActivatedItem(newIndex, activatedItem.item);
                } else {
                    activatedItem = null;
                }
                // The old row is redrawn here only when detectMoves is false.
                if (!detectMoves) {
                    notifyItemChanged(oldIndex);
                }
            }
        }

        super.swap(newItems, detectMoves);
    }

    /**
     * Component items are matched by subtitle, not by equals, so a rebuilt ComponentItem for the
     * same component keeps the activation; Objects.equals also lets two null subtitles match.
     * Returns the first match, or -1 when nothing matches or nothing is activated.
     */
    private int getActivatedItemIndex(final List<RecyclerItem> items) {
        if (activatedItem != null) {
            if (!(activatedItem.item instanceof ComponentItem)) {
                return items.indexOf(activatedItem.item);
            } else {
                final ComponentItem activatedComponentItem = (ComponentItem) activatedItem.item;
                for (int i = 0; i < items.size(); i++) {
                    final RecyclerItem item = items.get(i);
                    if (item instanceof ComponentItem && Objects.equals(((ComponentItem) item).component.getSubtitle(), activatedComponentItem.component.getSubtitle())) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Keeps the item together with its position so swap can compare the old and new positions.
     */
    static class ActivatedItem {

        final int index;
        final RecyclerItem item;

        ActivatedItem(int index, RecyclerItem item) {
            this.index = index;
            this.item = item;
        }

    }

}
