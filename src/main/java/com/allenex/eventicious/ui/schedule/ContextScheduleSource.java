/*
 * Bridges the schedule source contract to the running app. Both methods look up their service from
 * the stored context at call time rather than at construction, so the context is the only thing
 * this object keeps.
 */
package com.allenex.eventicious.ui.schedule;

import android.content.Context;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.session.SessionKey;

import flow.Flow;
import io.reactivex.Observable;

/**
 * The current event and the session screen, reached through the context's app and Flow.
 */
public final class ContextScheduleSource implements Schedule.ScheduleSource {
    private final Context context;

    public ContextScheduleSource(final Context context) {
        this.context = context;
    }

    @Override
    public Observable<EventServices.EventData> observeEventId() {
        // The event manager's stream is returned as is, with no filtering or thread switching
        // here.
        return App.get(context).getComponent().getServicesComponent().getEventManager().observeEvents();
    }

    @Override
    public void openSession(final long sessionId) {
        Flow.get(context).set(new SessionKey(sessionId));
    }
}
