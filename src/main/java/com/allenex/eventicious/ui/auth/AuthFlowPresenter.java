package com.allenex.eventicious.ui.auth;

import android.text.TextUtils;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.services.components.EventServices;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts the auth flow of the current event. When the user is signed in to another event, the
 * flow starts on quickstart with the profile of the event visited last; otherwise it starts on
 * registration.
 */
public final class AuthFlowPresenter implements AuthFactory.AuthFactoryListener, AuthFactory.AuthenticatorListener {
    private final EventServices.EventManager events;
    private final EventDatabase2.EventDao profiles;
    private final EventDatabase2.AttendeeDao2 records;
    private final AuthFactory.AuthFactoryListener.Callbacks callbacks;

    public AuthFlowPresenter(EventServices.EventManager events,
                             EventDatabase2.EventDao profiles,
                             EventDatabase2.AttendeeDao2 records,
                             AuthFactory.AuthFactoryListener.Callbacks callbacks) {
        this.events = events;
        this.profiles = profiles;
        this.records = records;
        this.callbacks = callbacks;
    }

    @Override
    public Completable start() {
        // Nothing opens while there is no current event.
        return events.observeCurrentEvent()
                .flatMapCompletable(event -> findQuickstartEvent(event.getId())
                        .map(callbacks::getQuickstart)
                        .switchIfEmpty(Single.fromCallable(callbacks::getRegistration))
                        .flatMapCompletable(open -> open));
    }

    @Override
    public Completable navigateToAuth() {
        return start();
    }

    /**
     * The event visited last, other than the current one, in which the user is signed in.
     */
    private Maybe<Long> findQuickstartEvent(long currentEventId) {
        return Single.zip(records.queryIds(),
                profiles.observeEvents().first(Collections.<EventEntity>emptyList()),
                (visited, signedIn) -> {
                    final Set<Long> ids = new HashSet<>();
                    for (EventEntity profile : signedIn) {
                        if (profile.getId() != currentEventId && !TextUtils.isEmpty(profile.getKey())) {
                            ids.add(profile.getId());
                        }
                    }
                    return lastVisited(visited, ids);
                })
                .filter(id -> id != -1L);
    }

    /**
     * The first of the visited ids (newest first) that is in ids, -1 when none is.
     */
    private static long lastVisited(List<Long> visited, Set<Long> ids) {
        for (Long id : visited) {
            if (ids.contains(id)) {
                return id;
            }
        }
        return -1L;
    }
}
