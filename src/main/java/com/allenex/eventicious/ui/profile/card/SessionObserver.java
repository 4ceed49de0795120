package com.allenex.eventicious.ui.profile.card;

import com.allenex.eventicious.services.auth.AuthContract.UserStore;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.functions.Function;

/**
 * Looks up the token of the user signed in to the event with the given id; "" when none is.
 */
final class SessionObserver implements Function<Long, MaybeSource<CharSequence>> {

    private final UserStore session;

    private SessionObserver(UserStore session) {
        this.session = session;
    }

    static SessionObserver create(UserStore session) {
        return new SessionObserver(session);
    }

    @Override
    public MaybeSource<CharSequence> apply(Long eventId) {
        return Maybe.fromCallable(() -> {
            final String token = session.getCurrentUser(eventId);
            return token != null ? token : "";
        });
    }
}
