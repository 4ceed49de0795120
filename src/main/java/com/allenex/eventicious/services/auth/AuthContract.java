package com.allenex.eventicious.services.auth;

import com.allenex.eventicious.db.entities.EventEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Contracts of signing in to events. A user signs in to each event apart, and the token of an
 * event is what the API sends for the user in that event.
 */
public interface AuthContract {

    interface AuthService {

        UserStore users();

        AuthOperations operations();

        RegistrationSkipper registration();
    }

    /**
     * The signed-in user of each event.
     */
    interface UserStore {

        /**
         * The token of the user signed in to the event, or null when none is.
         */
        String getCurrentUser(long eventId);

        boolean hasCurrentUser(long eventId);

        /**
         * The same as hasCurrentUser.
         */
        default boolean isRegistered(long eventId) {
            return hasCurrentUser(eventId);
        }

        /**
         * Emits the event's token, "" while no user is signed in, and again on each sign-in and
         * sign-out.
         */
        Observable<String> observeToken(long eventId);
    }

    interface AuthOperations {

        /**
         * Signs in to the event with the PIN sent to the attendee and emits the user's profile in
         * the event. A wrong PIN fails with AuthException.
         */
        Single<EventEntity> login(long eventId, String pin);

        /**
         * Signs in to the event with an account of a social network (provider, such as
         * "facebook", with its token and user id) and emits the user's profile in the event. An
         * attendee not registered yet fails with AuthError.
         */
        Single<EventEntity> socialLogin(long eventId, String provider, String token, String userId, String email);

        /**
         * Signs in to the event as the user signed in to another event, whose profile there is
         * given, and emits the user's profile in the event. A registration the event holds back
         * fails with AuthError.
         */
        Single<EventEntity> quickLogin(long eventId, EventEntity otherProfile);

        /**
         * Signs the user out of the event. With skipRegistration the user is not asked to register
         * for the event again until the next sign-in.
         */
        Completable logout(long eventId, boolean skipRegistration);

        /**
         * Emits each sign-in and sign-out after it is done.
         */
        Observable<AuthAction> authActions();
    }

    interface RegistrationSkipper {

        /**
         * True after the user left the event's registration, until the next sign-in to the event.
         */
        Single<Boolean> isSkipped(long eventId);

        /**
         * Leaves the registration: signs out of the event and skips its registration.
         */
        Completable logout(long eventId);
    }
}
