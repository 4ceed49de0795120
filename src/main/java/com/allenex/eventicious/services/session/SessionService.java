package com.allenex.eventicious.services.session;

import io.reactivex.Maybe;

/**
 * The user's session: the event the user is signed in to.
 */
public interface SessionService {

    /**
     * The session in the current event; empty while no user is signed in to it.
     */
    Maybe<Session> getSession();

    interface Session {

        long getEventId();
    }
}
