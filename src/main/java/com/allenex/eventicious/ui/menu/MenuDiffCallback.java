/*
 * Decides how a menu list update is animated by comparing old and new recycler items position by
 * position. Item identity depends on kind: header items match only while both lists have the same
 * size, component items match on subtitle alone, and any other pair falls back to equals. The
 * contents check then compares visible component fields, uses equals for headers, and reports
 * every other matched pair as unchanged.
 */
package com.allenex.eventicious.ui.menu;

import com.cuttingedge.adapter2recycler.RecyclerItem;
import com.allenex.eventicious.services.components.EventComponent;
import com.allenex.eventicious.ui.common.utils.ListDiffCallback;
import com.allenex.eventicious.ui.menu.items.ComponentItem;
import com.allenex.eventicious.ui.menu.top.MenuTopAdapter;

import java.util.List;
import java.util.Objects;

final class MenuDiffCallback extends ListDiffCallback<RecyclerItem> {
    MenuDiffCallback(List<RecyclerItem> oldList, List<RecyclerItem> newList) {
        super(oldList, newList);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        final RecyclerItem oldItem = getOldList().get(oldItemPosition);
        final RecyclerItem newItem = getNewList().get(newItemPosition);

        // Header items are treated as the same only while the list sizes are unchanged
        if (oldItem instanceof MenuTopAdapter.MenuTopItem && newItem instanceof MenuTopAdapter.MenuTopItem) {
            return getOldListSize() == getNewListSize();
        }

        // Identity rests only on the subtitle. Two components whose subtitles are both null count
        // as the same item, so a rename shows as a content change on that row rather than a remove
        // and insert.
        if ((oldItem instanceof ComponentItem) && (newItem instanceof ComponentItem)) {
            final ComponentItem oldComponentItem = (ComponentItem) oldItem;
            final ComponentItem newComponentItem = (ComponentItem) newItem;
            final EventComponent oldCmp = oldComponentItem.component;
            final EventComponent newCmp = newComponentItem.component;

            return Objects.equals(oldCmp.getSubtitle(), newCmp.getSubtitle());
        }

        // Mixed pairs, such as a header against a component, also reach this line and are compared
        // with equals.
        return Objects.equals(oldItem, newItem);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final RecyclerItem oldItem = getOldList().get(oldItemPosition);
        final RecyclerItem newItem = getNewList().get(newItemPosition);

        if (oldItem instanceof MenuTopAdapter.MenuTopItem && newItem instanceof MenuTopAdapter.MenuTopItem) {
            // Any difference in header items makes the header row rebind.
            return Objects.equals(oldItem, newItem);
        }

        if ((oldItem instanceof ComponentItem) && (newItem instanceof ComponentItem)) {
            final ComponentItem oldComponentItem = (ComponentItem) oldItem;
            final ComponentItem newComponentItem = (ComponentItem) newItem;
            final EventComponent oldCmp = oldComponentItem.component;
            final EventComponent newCmp = newComponentItem.component;

            // The subtitle is checked again with name, place and badge, so a badge count change
            // alone redraws the row.
            return (Objects.equals(oldCmp.getSubtitle(), newCmp.getSubtitle()))
                    && (Objects.equals(oldCmp.getName(),newCmp.getName()))
                    && (Objects.equals(oldCmp.getPlace(),newCmp.getPlace()))
                    && (Objects.equals(oldComponentItem.badge,newComponentItem.badge));
        }

        // Dividers, logos, footers and other items that matched by equals are never rebound.
        return true;
    }
}
