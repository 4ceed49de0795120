/*
 * Reads and writes the favorite flag of one session for one device in the current event.
 * observeFlag follows the event and queries again whenever it changes. setFlag takes the event
 * once and sends the flag; only after the send succeeds does it load the session and report the
 * change to analytics with the session's external id and the source's name.
 */
package com.allenex.eventicious.ui.session.common;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.FlagStore;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * The favorite flag of one session of the current event, for this device. Changes are stored for
 * the favorites sync and reported to analytics with the screen they came from.
 */
public final class FavoriteSessionInteractor implements FlagStore {

    /**
     * The screen a favorite change comes from, as analytics names it.
     */
    public enum Source {
        SESSION("fromSession");

        /**
         * The name sent to analytics, for example fromSession for SESSION.
         */
        private final String value;

        Source(final String value) {
            this.value = value;
        }
    }

    private final EventServices.EventManager eventManager;
    private final EventDatabase2.FavoritesRepo favorites;
    private final EventDatabase2.SessionRows sessions;
    private final Analytics analytics;
    private final Source source;
    private final String deviceId;
    /**
     * The session whose flag is read and written; it is fixed for the life of the interactor.
     */
    private final long sessionId;

    public FavoriteSessionInteractor(final EventServices.EventManager eventManager,
                                     final EventDatabase2.FavoritesRepo favorites,
                                     final EventDatabase2.SessionRows sessions,
                                     final Analytics analytics,
                                     final Source source,
                                     final String deviceId,
                                     final long sessionId) {
        this.eventManager = eventManager;
        this.favorites = favorites;
        this.sessions = sessions;
        this.analytics = analytics;
        this.source = source;
        this.deviceId = deviceId;
        this.sessionId = sessionId;
    }

    @Override
    public Observable<Boolean> observeFlag() {
        // switchMap drops the query for the previous event, so only the current event's flag is
        // emitted.
        return eventManager.observeEvent()
                .switchMap(event -> favorites.isFavorite(event.getEventId(), sessionId, Favorite.EntityType.SESSION, deviceId));
    }

    @Override
    public Completable setFlag(final boolean state) {
        // The event id is taken once from getEvent, and everything else runs inside
        // flatMapCompletable, so the returned Completable finishes only after both the send and
        // the analytics step.
        return eventManager.getEvent()
                .map(EventServices.EventData::getEventId)
                .flatMapCompletable(eventId -> favorites
                        .sendFavorite(eventId, sessionId, Favorite.EntityType.SESSION, deviceId, state)
                        .andThen(sessions.getSession(eventId, sessionId)
                                .firstElement()
                                .doOnSuccess(session -> {
                                    // firstElement takes a single session and ignoreElement turns
                                    // the result back into completion. If the session query
                                    // completes without a session, no analytics event is sent, but
                                    // the flag is already stored.
                                    if (state) {
                                        analytics.trackFavoriteAdded(session.getExternalId(), source.value);
                                    } else {
                                        analytics.trackFavoriteRemoved(session.getExternalId(), source.value);
                                    }
                                })
                                .ignoreElement()));
    }
}
