/*
 * Shows schedule days as rows in a RecyclerView through an item module. onCreateViewHolder wraps a
 * new DayItemView in a ViewHolder, and onBindViewHolder casts the holder and item and hands the
 * item's Day to that view. DayItem wraps one Day, and its equality comes from that Day.
 */
package com.allenex.eventicious.ui.schedule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cuttingedge.adapter2recycler.RecyclerItem;
import com.cuttingedge.adapter2recycler.Modules.ItemModule;
import com.cuttingedge.adapter2recycler.Modules.OnItemClickListener;
import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.eventicious.ui.schedule.Day;
import com.allenex.eventicious.ui.schedule.adapter.view.DayItemView;

public abstract class DayAdapter extends ItemModule implements OnItemClickListener<DayAdapter.DayItem> {

    /**
     * Equality and hash come only from the wrapped Day, so two items wrapping equal days count as
     * the same item. A null Day makes equals and hashCode throw.
     */
    public static class DayItem implements RecyclerItem {
        final Day item;

        public DayItem(Day item) {
            this.item = item;
        }

        public Day getDay() {
            return item;
        }

        @Override
        public boolean hasDivider() {
            // Day rows ask for no divider below them.
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DayItem dayItem = (DayItem) o;
            return item.equals(dayItem.item);
        }

        @Override
        public int hashCode() {
            return item.hashCode();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createDayViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, RecyclerItem item) {
        // The unchecked casts assume the holder came from createDayViewHolder and the item is a
        // DayItem. Any other type reaching this module throws ClassCastException.
        bindDayViewHolder((ViewHolder<DayItemView>) viewHolder, (DayItem) item);
    }

    public ViewHolder<DayItemView> createDayViewHolder(ViewGroup parent) {
        return new ViewHolder<>(new DayItemView(parent.getContext()));
    }

    public void bindDayViewHolder(ViewHolder<DayItemView> holder, DayItem item) {
        holder.getView().setDay(item.getDay());
    }
}
