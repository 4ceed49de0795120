/*
 * Lists events through a modular adapter that has one module for event rows, and also gives a
 * sticky-header decoration its data. Each position's header id is its event's status ordinal, so
 * neighbouring rows of one status share a header. Header titles are chosen by status. Row clicks
 * go to the single listener set through setItemClickListener.
 */
package com.allenex.eventicious.ui.events.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.ui.events.adapter.item.EventItem;
import com.allenex.eventicious.ui.events.adapter.item.EventItemClickListener;
import com.allenex.openplant1.mercurydevelios.R;
import com.minyushov.android.adapter2recyclerx.AdapterModule;
import com.minyushov.android.adapter2recyclerx.ModularAdapter;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;

import java.util.ArrayList;

/**
 * The events list: event rows under a header for each status, on now, to come or over. Other
 * items go through the modules attached to it.
 */
public final class EventsAdapter extends ModularAdapter<RecyclerItem>
        implements StickyHeaderAdapter<EventsAdapter.HeaderHolder> {

    /**
     * Null until set; clicks are ignored while it is null.
     */
    private EventItemClickListener itemClickListener;

    public EventsAdapter(RecyclerView recyclerView) {
        // Starts with an empty list; rows arrive later, for example through swap.
        super(recyclerView, new ArrayList<>());

        // Attached in the constructor, so EventItem rows have a module before any items arrive.
        new EventModule().attach(this);
    }

    public void setItemClickListener(EventItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public long getHeaderId(int position) {
        // Any row that is not an EventItem, or has a null status, gets NO_HEADER_ID and so no
        // header; rows with equal ordinals are grouped under one header.
        final RecyclerItem item = getItem(position);
        if (item instanceof EventItem && ((EventItem) item).event.getStatus() != null) {
            return ((EventItem) item).event.getStatus().ordinal();
        }
        return StickyHeaderDecoration.NO_HEADER_ID;
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Inflated without attaching, so the decoration owns the header view.
        return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_events_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        // The cast and the status switch expect an EventItem with a non-null status, the only rows
        // that getHeaderId gives a header id.
        holder.titleView.setText(headerTitle(((EventItem) getItem(position)).event.getStatus()));
    }

    private static int headerTitle(EventInfo.Status status) {
        // Three statuses are named; every other status falls to the default and gets the ended
        // title.
        switch (status) {
            case IN_PROGRESS:
                return R.string.events_header_in_progress;
            case NOT_STARTED:
                return R.string.events_header_not_started;
            case ANNOUNCED:
                return R.string.events_header_announced;
            default:
                return R.string.events_header_ended;
        }
    }

    /**
     * The header layout's root must be a TextView, as the constructor casts it.
     */
    static final class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        HeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView;
        }
    }

    static final class EventHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView descriptionView;
        /**
         * Set on each bind, so the click listener, made once per holder, always reads the row the
         * holder shows now.
         */
        EventItem item;

        EventHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.event_title);
            descriptionView = itemView.findViewById(R.id.event_description);
        }
    }

    private final class EventModule extends AdapterModule<EventHolder, EventItem> {

        EventModule() {
            super(EventItem.class);
        }

        @Override
        public EventHolder onCreateViewHolder(ViewGroup parent) {
            final EventHolder holder = new EventHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.i_event, parent, false));
            // Registered once at creation rather than on every bind; it reads the listener and the
            // item when the click happens.
            holder.itemView.setOnClickListener(view -> {
                // A click before any bind, or with no listener set, does nothing.
                if (itemClickListener != null && holder.item != null) {
                    itemClickListener.onItemClick(holder.item);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(EventHolder holder, EventItem item) {
            holder.item = item;
            holder.titleView.setText(item.event.getTitle());
            holder.descriptionView.setText(item.event.getDescription());
            // A null description hides the line, so the row shows only its title; an empty string
            // still stays visible.
            holder.descriptionView.setVisibility(item.event.getDescription() == null ? View.GONE : View.VISIBLE);
        }
    }
}
