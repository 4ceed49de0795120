package com.allenex.eventicious.services.sync;

import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.db.entities.EventEntity2;

import java.util.List;

/**
 * What the save phase of an event update gets: the request it serves and the results of the load
 * phase.
 */
final class LoadParams {
    final Request request;
    final List<LoadResult> results;

    LoadParams(Request request, List<LoadResult> results) {
        this.request = request;
        this.results = results;
    }

    /**
     * One update of an event: where it goes and the event settings it brought.
     */
    static final class Request {
        final Target target;
        final EventSettings settings;

        Request(Target target, EventSettings settings) {
            this.target = target;
            this.settings = settings;
        }
    }

    /**
     * The event and content locale an update writes, with the event's record from the bundle.
     */
    static final class Target {
        final Key key;
        final String locale;
        final EventEntity2 event;

        Target(Key key, String locale, EventEntity2 event) {
            this.key = key;
            this.locale = locale;
            this.event = event;
        }
    }

    /**
     * An event and the language of the app that its content locale was chosen for.
     */
    static final class Key {
        final long eventId;
        final String uuid;

        Key(long eventId, String uuid) {
            this.eventId = eventId;
            this.uuid = uuid;
        }
    }
}
