package com.allenex.eventicious.ui.schedule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cuttingedge.adapter2recycler.a_2;
import com.cuttingedge.adapter2recycler.b.a;
import com.cuttingedge.adapter2recycler.b.c;
import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.eventicious.ui.schedule.Day;
import com.allenex.eventicious.ui.schedule.adapter.view.DayItemView;

/**
 * Renders DayItem rows with DayItemView. Creation and binding are public methods so subclasses can
 * override them.
 */
public abstract class DayAdapter extends a implements c<DayAdapter.DayItem> {

    /**
     * Equality and hash delegate to the wrapped Day, so wrappers of equal days compare equal. Both
     * calls require a non-null item.
     */
    public static class DayItem implements a_2 {
        final Day item;

        public DayItem(Day item) {
            this.item = item;
        }

        public Day getItem() {
            return item;
        }

        /**
         * Always false for day rows.
         */
        @Override
        public boolean a() {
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
    public RecyclerView.ViewHolder a(ViewGroup parent) {
        return createDayViewHolder(parent);
    }

    /**
     * The casts expect a holder made by createDayViewHolder and a DayItem. Any other type throws
     * ClassCastException.
     */
    @Override
    public void a(RecyclerView.ViewHolder viewHolder, a_2 item) {
        bindDayViewHolder((ViewHolder<DayItemView>) viewHolder, (DayItem) item);
    }

    public ViewHolder<DayItemView> createDayViewHolder(ViewGroup parent) {
        return new ViewHolder<>(new DayItemView(parent.getContext()));
    }

    public void bindDayViewHolder(ViewHolder<DayItemView> holder, DayItem item) {
        holder.getView().setDay(item.getItem());
    }
}
