package com.allenex.eventicious.ui.events.adapter.item;

import com.allenex.eventicious.ui.events.adapter.EventsAdapter;

/**
 * Told when an event row of an EventsAdapter is tapped.
 */
public abstract class EventItemClickListener {

    public abstract void onItemClick(EventItem item);

    public void attachTo(EventsAdapter adapter) {
        adapter.setItemClickListener(this);
    }
}
