/*
 * Builds the session from the current event: its id is kept only while the user store reports a
 * current user for that event, and the session is a lambda returning the id.
 */
package com.allenex.eventicious.services.session;

import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.EventServices;

import io.reactivex.Maybe;

/**
 * The session is the current event, while a user is signed in to it.
 */
public final class SessionServiceImpl implements SessionService {

    private final EventServices.EventManager eventManager;
    private final AuthContract.UserStore users;

    public SessionServiceImpl(final EventServices.EventManager eventManager, final AuthContract.UserStore users) {
        this.eventManager = eventManager;
        this.users = users;
    }

    @Override
    public Maybe<Session> getSession() {
        // With no signed-in user for the event, the filter drops the id and the result completes
        // empty.
        return eventManager.observeCurrentEvent()
                .map(EventServices.EventData::getId)
                .filter(users::hasCurrentUser)
                .map(eventId -> () -> eventId);
    }
}
