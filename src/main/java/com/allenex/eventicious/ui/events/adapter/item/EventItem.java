package com.allenex.eventicious.ui.events.adapter.item;

import com.allenex.eventicious.db.entities.EventInfo;
import com.minyushov.android.adapter2recyclerx.RecyclerItem;

import java.util.Objects;

/**
 * One event in the events list. Items match by the event's key and differ in content by the shown
 * fields.
 */
public final class EventItem implements RecyclerItem<EventItem> {
    public final EventInfo event;

    public EventItem(EventInfo event) {
        this.event = event;
    }

    @Override
    public boolean areItemsTheSame(EventItem other) {
        return Objects.equals(event.getKey(), other.event.getKey());
    }

    @Override
    public boolean areContentsTheSame(EventItem other) {
        return Objects.equals(event.getTitle(), other.event.getTitle())
                && Objects.equals(event.getDescription(), other.event.getDescription())
                && event.getStatus() == other.event.getStatus();
    }
}
