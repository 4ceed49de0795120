/*
 * Replaces the stored row of the requested event: deleteEvent by the entity's id and locale runs
 * first, then insertEvent writes the entity from the request. The chain is built once in the
 * constructor, and each subscription runs both steps again.
 */
package com.allenex.eventicious.services.sync;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventEntity2;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;

final class EventsObservable extends Completable {
    private final Completable source;

    private EventsObservable(EventDatabase2.EventQuery source, LoadParams params) {
        final EventEntity2 requestedEvent = params.request.target.event;

        this.source = Completable.concatArray(
                source.deleteEvent(requestedEvent.getEventId(), requestedEvent.getLocale()),
                source.insertEvent(requestedEvent));
    }

    @Override
    protected void subscribeActual(final CompletableObserver observer) {
        source.subscribe(observer);
    }

    static EventsObservable create(EventDatabase2.EventQuery source, LoadParams params) {
        return new EventsObservable(source, params);
    }
}
