package com.allenex.eventicious.services.auth;

import android.text.TextUtils;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.api.exception.ApiException;
import com.allenex.eventicious.api.user.RegistrationStatus;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.services.KeyValueStorage;
import com.allenex.eventicious.services.auth.core.AuthStore;
import com.allenex.eventicious.services.components.ComponentRxOperators;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.UUID;

/**
 * Signs users in to events and out of them. The user's profile in an event carries the auth key
 * its token is kept under in the AuthStore; a sign-in gives a profile without a key one, and a
 * sign-out removes the profile with its token.
 */
public final class AuthComponent implements AuthProvider,
        AuthContract.UserStore, AuthContract.AuthOperations, AuthContract.RegistrationSkipper {
    private static final String SKIPPED = "registration_skipped";

    private final EventDatabase2.EventDao profiles;
    private final BundleApi.AuthApi api;
    private final KeyValueStorage storage;
    private final String deviceId;
    private final AuthStore tokens;
    private final Relay<AuthAction> actions = PublishRelay.<AuthAction>create().toSerialized();

    public AuthComponent(final EventDatabase2.EventDao profiles,
                         final BundleApi.AuthApi api,
                         final KeyValueStorage storage,
                         final String deviceId,
                         final AuthStore tokens) {
        this.profiles = profiles;
        this.api = api;
        this.storage = storage;
        this.deviceId = deviceId;
        this.tokens = tokens;
    }

    @Override
    public AuthContract.UserStore users() {
        return this;
    }

    @Override
    public AuthContract.AuthOperations operations() {
        return this;
    }

    @Override
    public AuthContract.RegistrationSkipper registration() {
        return this;
    }

    @Override
    public AuthStore getAuthStore() {
        return tokens;
    }

    @Override
    public ComponentRxOperators.EventAccessChecker getAccessChecker() {
        return new ComponentRxOperators.EventAccessChecker(this, profiles);
    }

    @Override
    public String getCurrentUser(final long eventId) {
        final EventEntity profile = profiles.findById(eventId).blockingGet();

        return profile == null || profile.getKey() == null ? null : tokens.getToken(profile.getKey());
    }

    @Override
    public boolean hasCurrentUser(final long eventId) {
        return !TextUtils.isEmpty(getCurrentUser(eventId));
    }

    @Override
    public Observable<String> observeToken(final long eventId) {
        return tokens.changes()
                .startWith("")
                .map(changed -> {
                    final String token = getCurrentUser(eventId);
                    return token == null ? "" : token;
                })
                .distinctUntilChanged();
    }

    @Override
    public Single<EventEntity> login(final long eventId, final String pin) {
        return api.signIn(eventId, pin, deviceId)
                .onErrorResumeNext(error -> Single.error(ApiException.isUnauthorized(error)
                        ? new AuthException("Incorrect PIN", error)
                        : error))
                .flatMap(answer -> signedIn(eventId, answer.getId(), answer.getToken()));
    }

    @Override
    public Single<EventEntity> socialLogin(final long eventId, final String provider, final String token,
                                            final String userId, final String email) {
        return api.signInSocial(eventId, provider, token, userId, email, deviceId)
                .onErrorResumeNext(error -> Single.error(ApiException.isUnauthorized(error)
                        ? new AuthException("Unknown social account", error)
                        : error))
                .flatMap(response -> response.getStatus() == RegistrationStatus.REGISTERED
                        ? signedIn(eventId, response.getId(), response.getToken())
                        : Single.error(new AuthError(response.getStatus())));
    }

    @Override
    public Single<EventEntity> quickLogin(final long eventId, final EventEntity otherProfile) {
        final String token = otherProfile.getKey() == null ? null : tokens.getToken(otherProfile.getKey());
        if (token == null) {
            return Single.error(new AuthException("Not signed in to the other event", null));
        }
        return api.quickSignIn(eventId, token, deviceId)
                .onErrorResumeNext(error -> Single.error(ApiException.isUnauthorized(error)
                        ? new AuthException("Not signed in to the other event", error)
                        : error))
                .flatMap(response -> response.getStatus() == RegistrationStatus.REGISTERED
                        ? signedIn(eventId, response.getId(), response.getToken())
                        : Single.error(new AuthError(response.getStatus())));
    }

    /**
     * Keeps the token of the user signed in to the event, under the auth key of the user's profile,
     * and the user's attendee id in the profile.
     */
    private Single<EventEntity> signedIn(final long eventId, final long attendeeId, final String token) {
        return profiles.findById(eventId)
                .toSingle(newProfile(eventId))
                .flatMap(profile -> {
                    if (profile.getKey() == null) {
                        profile.setKey(UUID.randomUUID().toString());
                    }
                    profile.setAttendeeId(attendeeId);

                    // The profile goes first, so that the token is found once it is put.
                    return profiles.saveProfile(profile)
                            .andThen(Completable.fromAction(() -> {
                                tokens.putToken(profile.getKey(), token);
                                storage.putEventString(eventId, SKIPPED, null);
                                actions.accept(new AuthAction(AuthAction.Type.LOGIN, account(profile)));
                            }))
                            .toSingleDefault(profile);
                });
    }

    @Override
    public Completable logout(final long eventId, final boolean skipRegistration) {
        return Completable.fromAction(() -> {
            final EventEntity profile = profiles.findById(eventId).blockingGet();

            if (profile != null && profile.getKey() != null) {
                tokens.removeToken(profile.getKey());
            }
            // The user's attendee id, groups and names go with the token: the event is a guest's
            if (profile != null) {
                profiles.deleteProfile(profile).blockingAwait();
            }

            if (skipRegistration) {
                storage.putEventString(eventId, SKIPPED, "true");
            }
            actions.accept(new AuthAction(AuthAction.Type.LOGOUT, profile != null ? account(profile) : null));
        });
    }

    @Override
    public Single<Boolean> isSkipped(final long eventId) {
        return Single.fromCallable(() -> "true".equals(storage.getEventString(eventId, SKIPPED, null)));
    }

    @Override
    public Completable logout(final long eventId) {
        return logout(eventId, true);
    }

    @Override
    public Observable<AuthAction> authActions() {
        return actions;
    }

    private static String account(final EventEntity profile) {
        return profile.getAttendeeId() != 0 ? String.valueOf(profile.getAttendeeId()) : null;
    }

    private static EventEntity newProfile(final long eventId) {
        final EventEntity profile = new EventEntity();
        profile.setId(eventId);
        return profile;
    }
}
