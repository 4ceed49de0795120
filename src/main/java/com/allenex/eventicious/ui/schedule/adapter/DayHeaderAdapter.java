/*
 * Recycler module that shows day rows as headings: each holder wraps a SessionItemDayHeaderView
 * built in code, and binding passes the row's date to it.
 */
package com.allenex.eventicious.ui.schedule.adapter;

import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.eventicious.ui.schedule.adapter.items.DayItem;
import com.allenex.eventicious.ui.schedule.adapter.view.SessionItemDayHeaderView;
import com.cuttingedge.adapter2recycler.Modules.ItemModule;

/**
 * Shows a day row that is neither a session nor a spacer as the day's heading.
 */
public final class DayHeaderAdapter extends ItemModule<ViewHolder<SessionItemDayHeaderView>, DayItem> {

    @Override
    public ViewHolder<SessionItemDayHeaderView> onCreateViewHolder(final ViewGroup parent) {
        return new ViewHolder<>(new SessionItemDayHeaderView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final ViewHolder<SessionItemDayHeaderView> holder, final DayItem item) {
        // Only the date is bound, so two rows with the same date produce the same heading.
        holder.getView().setDay(item.getDate());
    }
}
