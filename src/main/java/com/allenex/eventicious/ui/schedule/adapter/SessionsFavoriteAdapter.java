/*
 * Lists favorite sessions with two levels of sticky headers: a day header for each calendar day
 * and a time sub-header for each run of items sharing a time slot. setDays must be called with the
 * current items before headers are drawn. getHeaderId maps an item's start date, truncated to the
 * day, to that day's index in the days list. Items with no start date, or whose day is not in the
 * list, get -1. Like SessionsAdapter, it pushes the group mode and favorite listener into row
 * views before the module binds them.
 */
package com.allenex.eventicious.ui.schedule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ca.barrenechea.widget.recyclerview.decoration.DoubleHeaderAdapter;

import com.cuttingedge.adapter2recycler.Adapter.ModularAdapter;
import com.cuttingedge.adapter2recycler.Adapter.ModularAdapterBuilder;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.eventicious.ui.common.listeners.CheckedListener;
import com.allenex.eventicious.ui.schedule.FavoriteCheckable;
import com.allenex.eventicious.ui.schedule.adapter.items.ScheduleItem;
import com.allenex.eventicious.ui.schedule.adapter.items.SessionItem;
import com.allenex.eventicious.ui.schedule.adapter.items.SpacerItem;
import com.allenex.eventicious.ui.schedule.adapter.view.SessionItemDayHeaderView;
import com.allenex.eventicious.ui.schedule.adapter.view.SessionItemTimeHeaderView;
import com.allenex.eventicious.ui.schedule.sessions.SessionGroupModeHandler;
import com.allenex.eventicious.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class SessionsFavoriteAdapter<VH extends RecyclerView.ViewHolder, I extends ScheduleItem> extends ModularAdapter<VH, I>
        implements DoubleHeaderAdapter<ViewHolder<SessionItemDayHeaderView>, ViewHolder<SessionItemTimeHeaderView>> {

    public static class Builder<I extends ScheduleItem> extends ModularAdapterBuilder<I> {

        public Builder(RecyclerView recyclerView, List<I> items) {
            super(recyclerView, items);
        }

        public <VH extends RecyclerView.ViewHolder> SessionsFavoriteAdapter<VH, I> buildFavoriteAdapter() {
            return new SessionsFavoriteAdapter<>(this);
        }

        @Override
        public ModularAdapter build() {
            return buildFavoriteAdapter();
        }
    }

    /**
     * Distinct calendar days in first-seen order; a day's index is its header id. Only setDays
     * rebuilds this list, so it goes stale if the items change without another call.
     */
    private final List<Date> days = new ArrayList<>();

    private SessionGroupModeHandler.GroupMode groupMode;
    private CheckedListener<Session> onFavoriteCheckListener;

    public SessionsFavoriteAdapter(Builder<I> builder) {
        super(builder);
    }

    public void setGroupMode(SessionGroupModeHandler.GroupMode mode) {
        // Modes are compared by reference, so setting the same mode again causes no rebind.
        boolean changed = groupMode != mode;
        groupMode = mode;

        if (changed) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Mode and listener are set before the module binds the row, so the bound content sees the
        // current values.
        View itemView = holder.itemView;

        if (itemView instanceof SessionGroupModeHandler) {
            ((SessionGroupModeHandler) itemView).setGroupMode(groupMode);
        }

        if (itemView instanceof FavoriteCheckable) {
            ((FavoriteCheckable) itemView).setOnFavoriteChangeListener(onFavoriteCheckListener);
        }

        super.onBindViewHolder(holder, position);
    }

    public void setOnFavoriteCheckedListener(CheckedListener<Session> listener) {
        // Always rebinds, because rows only receive the listener in onBindViewHolder.
        onFavoriteCheckListener = listener;
        notifyDataSetChanged();
    }

    public void clear() {
        // Clears the item list but leaves days untouched until the next setDays.
        getList().clear();
        notifyDataSetChanged();
    }

    /**
     * Items with a null start date are skipped, and days are deduplicated with equals after
     * truncateToDay. Example: sessions at 10:00 and 15:00 on one day plus one on the next day give
     * two entries, so their header ids are 0, 0 and 1. The duplicate check is a linear scan over
     * the days found so far.
     */
    public void setDays(List<ScheduleItem> items) {
        days.clear();
        for (ScheduleItem item : items) {
            Date date = item.getStartDate();

            if (date == null) {
                continue;
            }

            Date day = DateUtils.truncateToDay(date);
            boolean exists = false;
            for (Date d : days) {
                if (d.equals(day)) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                days.add(day);
            }
        }
    }

    @Override
    public long getHeaderId(int position) {
        // The item is read as a SessionItem, and only its start date decides the day header.
        SessionItem element = (SessionItem) getList().get(position);

        final Date date = element.getStartDate();

        if (date == null) {
            return -1;
        }

        final Date day = DateUtils.truncateToDay(date);
        // Linear search by day. Example: with days [Mon, Tue], an item at Tue 15:00 truncates to
        // Tue and gets id 1.
        for (int i = 0; i < days.size(); i++) {
            Date d = days.get(i);

            if (day.equals(d)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public long getSubHeaderId(int position) {
        SessionItem item = (SessionItem) getList().get(position);

        // Spacers return -1 and get no time sub-header.
        if (item instanceof SpacerItem) {
            return -1;
        }

        // Items of the same time slot share the sub header of the first one; spacers end the group
        while (position > 0) {
            // Example: items at 0 (9:00–10:00) and at 1 and 2 (10:00–11:00) give sub-header ids 0,
            // 1 and 1.
            ScheduleItem prev = getList().get(position - 1);
            if (Objects.equals(item.getStartDate(), prev.getStartDate()) &&
                    Objects.equals(item.getEndDate(), prev.getEndDate())) {
                if (prev instanceof SpacerItem) {
                    break;
                } else {
                    --position;
                }
            } else {
                break;
            }
        }
        return position;
    }

    @Override
    public ViewHolder<SessionItemDayHeaderView> onCreateHeaderHolder(ViewGroup parent) {
        return new ViewHolder<>(new SessionItemDayHeaderView(parent.getContext()));
    }

    @Override
    public ViewHolder<SessionItemTimeHeaderView> onCreateSubHeaderHolder(ViewGroup parent) {
        return new ViewHolder<>(new SessionItemTimeHeaderView(parent.getContext()));
    }

    @Override
    public void onBindHeaderHolder(ViewHolder<SessionItemDayHeaderView> holder, int position) {
        // The day shown comes from the session's own date, while the grouping came from the item's
        // start date.
        Date date = ((SessionItem) getList().get(position)).getSession().getDate();
        holder.getView().setDay(date);
    }

    @Override
    public void onBindSubHeaderHolder(ViewHolder<SessionItemTimeHeaderView> holder, int position) {
        // The time header shows whichever session sits at the position passed in.
        Session item = ((SessionItem) getList().get(position)).getSession();
        holder.getView().setSession(item);
    }
}
