/*
 * Fetches the profile of the user stored for an id and reports the outcome as a ProfileState for
 * later steps. The token is read from the user store when subscribed, and an empty token skips the
 * request and yields OTHER_ERROR. A response yields a state carrying the profile, an unauthorized
 * ApiException yields API_ERROR, and any other error yields OTHER_ERROR. No scheduler is set here,
 * so the work runs where it is subscribed, and instances are equal when their ids match.
 */
package com.allenex.eventicious.services.sync;

import com.allenex.eventicious.api.events.content.Profile;
import com.allenex.eventicious.api.exception.ApiException;
import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.utils.TextUtils2;

import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.Objects;

final class ProfileObservable2 extends ReloadableObservable<ProfileObservable2.ProfileState> {
    private final long profileId;
    private final Single<ProfileState> observable;

    private ProfileObservable2(
            BundleApi.ProfileApi profileApi,
            AuthContract.UserStore userStore,
            long profileId) {
        this.profileId = profileId;

        this.observable = Single.fromCallable(() -> userStore.getCurrentUser(profileId))
                .filter((Predicate<String>) token -> !TextUtils2.isEmpty(token))
                .flatMap((Function<String, MaybeSource<Profile>>) token -> profileApi.getProfile(token).toMaybe())
                .map(ProfileState::new)
                .onErrorReturn(e -> {
                    if (ApiException.isUnauthorized(e)) {
                        return ProfileState.API_ERROR;
                    }
                    return ProfileState.OTHER_ERROR;
                })
                .toSingle(ProfileState.OTHER_ERROR);
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super ProfileState> observer) {
        observable.subscribe(observer);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ProfileObservable2 that = (ProfileObservable2) o;
        return profileId == that.profileId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(profileId);
    }

    static ProfileObservable2 create(
            BundleApi.ProfileApi profileApi,
            AuthContract.UserStore authStore,
            long profileId) {
        return new ProfileObservable2(profileApi, authStore, profileId);
    }

    /**
     * profile is non-null only after a successful fetch; authorized is true only in API_ERROR, and
     * the public constructor sets it false.
     */
    static final class ProfileState implements LoadResult {
        static final ProfileState API_ERROR = new ProfileState(null, true);
        static final ProfileState OTHER_ERROR = new ProfileState(null, false);

        final Profile profile;
        final boolean authorized;

        ProfileState(Profile profile) {
            this(profile, false);
        }

        private ProfileState(Profile profile, boolean authorized) {
            this.profile = profile;
            this.authorized = authorized;
        }
    }
}
