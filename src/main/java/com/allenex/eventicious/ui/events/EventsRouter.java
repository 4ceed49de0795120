package com.allenex.eventicious.ui.events;

import android.content.Context;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.menu.MenuKey;

import flow.Flow;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Opens an event from the events list: the event becomes the current one, then its menu opens
 * over the list. Back from the menu returns to the list, which leaves the event again.
 */
final class EventsRouter implements EventsContract.Router {
    private final Context context;
    private final EventServices.EventManager events;

    EventsRouter(Context context) {
        this.context = context;
        this.events = App.get(context).getComponent().getServicesComponent().eventManager();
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

        events.switchEvent(Long.parseLong(event.getEventId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> Flow.get(context).set(new MenuKey()),
                        error -> Logger.error("EventsRouter", "Unable to open event", error));
    }
}
