package com.allenex.eventicious.ui.events;

import android.content.Context;

import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.event.EventKey;

import flow.Flow;

/**
 * Opens an event from the events list at its own screen: arriving at the list has left the
 * current event, so the user is in none of the listed events, and enters one from its screen.
 */
final class EventsRouter implements EventsContract.Router {
    private final Context context;

    EventsRouter(Context context) {
        this.context = context;
    }

    /**
     * An event not yet known by id (its id is filled in by a later load) is not opened.
     */
    @Override
    public void openEvent(EventInfo event) {
        if (event.getEventId() == null) {
            Logger.error("EventsRouter", "Event %s has no id yet", event.getKey());
            return;
        }

        Flow.get(context).set(new EventKey(event));
    }
}
