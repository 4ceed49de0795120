/*
 * Lists schedule items in a RecyclerView with a sticky time header over each run of sessions that
 * share a time slot. Row rendering is left to the ModularAdapter's modules. Before that,
 * onBindViewHolder pushes the adapter's current group mode and favorite listener into any row view
 * that accepts them. The sticky-header decoration asks getHeaderId for each position, then creates
 * and binds a SessionItemTimeHeaderView for the headers it shows. Changing the listener, or
 * actually changing the mode, triggers a full rebind so every visible row picks up the new value.
 */
package com.allenex.eventicious.ui.schedule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.cuttingedge.adapter2recycler.Adapter.ModularAdapter;
import com.cuttingedge.adapter2recycler.Adapter.ModularAdapterBuilder;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.eventicious.ui.common.listeners.CheckedListener;
import com.allenex.eventicious.ui.schedule.FavoriteCheckable;
import com.allenex.eventicious.ui.schedule.adapter.items.ScheduleItem;
import com.allenex.eventicious.ui.schedule.adapter.items.SessionItem;
import com.allenex.eventicious.ui.schedule.adapter.view.SessionItemTimeHeaderView;
import com.allenex.eventicious.ui.schedule.sessions.SessionGroupModeHandler;

import java.util.List;
import java.util.Objects;

public final class SessionsAdapter<VH extends RecyclerView.ViewHolder, I extends ScheduleItem> extends ModularAdapter<VH, I>
        implements StickyHeaderAdapter<ViewHolder<SessionItemTimeHeaderView>> {

    /**
     * build() is overridden so code holding only the generic builder still gets a SessionsAdapter.
     */
    public static class Builder<I extends ScheduleItem> extends ModularAdapterBuilder<I> {

        public Builder(RecyclerView recyclerView, List<I> items) {
            super(recyclerView, items);
        }

        public <VH extends RecyclerView.ViewHolder> SessionsAdapter<VH, I> buildSessionsAdapter() {
            return new SessionsAdapter<>(this);
        }

        @Override
        public ModularAdapter build() {
            return buildSessionsAdapter();
        }
    }

    /**
     * Starts as null, so rows receive a null mode until setGroupMode is called.
     */
    private SessionGroupModeHandler.GroupMode groupMode;
    private CheckedListener<Session> onFavoriteCheckListener;

    public SessionsAdapter(Builder<I> builder) {
        super(builder);
    }

    public void setGroupMode(SessionGroupModeHandler.GroupMode mode) {
        // Modes are compared by reference. Setting the same mode again causes no rebind.
        boolean changed = groupMode != mode;
        groupMode = mode;

        if (changed) {
            notifyDataSetChanged();
        }
    }

    /**
     * The rebind is always done, because rows only receive the listener inside onBindViewHolder.
     */
    public void setOnFavoriteCheckedListener(CheckedListener<Session> listener) {
        onFavoriteCheckListener = listener;
        notifyDataSetChanged();
    }

    /**
     * Empties the adapter's own list in place, then redraws it as empty.
     */
    public void clear() {
        getList().clear();
        notifyDataSetChanged();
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

    @Override
    public long getHeaderId(int position) {
        // Fillers, advertisements and non-session items get -1, meaning no header. Any other
        // session gets the index of the first item in its run of consecutive items with equal
        // start and end dates. Example: positions 3, 4 and 5 at 10:00–11:00 and position 6 at
        // 11:00–12:00 give ids 3, 3, 3 and 6 (if position 2 differs). The walk compares only
        // dates, so an earlier item of any type with the same times joins the run.
        I item = getList().get(position);

        if (item instanceof SessionItem) {
            SessionItem sessionItem = (SessionItem) getList().get(position);
            switch (sessionItem.getSession().getType()) {
                case FILLER:
                case ADVERTISEMENT:
                    return -1;
                default:
                    // Items of the same time slot share the header of the first one
                    while (position > 0) {
                        ScheduleItem prevItem = getList().get(position - 1);
                        if (Objects.equals(item.getStartDate(), prevItem.getStartDate()) &&
                                Objects.equals(item.getEndDate(), prevItem.getEndDate())) {
                            --position;
                        } else {
                            break;
                        }
                    }
                    return position;
            }
        } else
            return -1;
    }

    @Override
    public ViewHolder<SessionItemTimeHeaderView> onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return new ViewHolder<>(new SessionItemTimeHeaderView(viewGroup.getContext()));
    }

    @Override
    public void onBindHeaderViewHolder(ViewHolder<SessionItemTimeHeaderView> holder, int position) {
        // Only session items fill the header view. Other items were given id -1 in getHeaderId.
        I item = getList().get(position);
        if (item instanceof SessionItem) {
            holder.getView().setSession(((SessionItem) item).getSession());
        }
    }
}
