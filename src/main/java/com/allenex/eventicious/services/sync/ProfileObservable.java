/*
 * Decides once, at construction, what happens to an event's signed-in profile after a load, and
 * exposes the chosen Completable. Without a profile component in the settings it logs out, and
 * with a fetched profile it maps and saves it. With a ProfileState flagged authorized it logs out.
 * Otherwise it fails when the user store has a user but no profile row is stored. The ProfileState
 * comes from ProfileObservable2 among the load results.
 */
package com.allenex.eventicious.services.sync;

import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.api.events.components.ProfileComponent;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.mapping.ProfileEntityMapper;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.utils.TextUtils2;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

final class ProfileObservable extends Completable {
    private final Completable source;

    private ProfileObservable(
            AuthContract.AuthOperations auth,
            EventDatabase2.EventDao eventDb,
            AuthContract.UserStore userStore,
            LoadParams loadParams) {
        final long eventId = loadParams.request.target.key.eventId;

        ProfileObservable2.ProfileState profile = null;

        // Unlike ContentLoaders, the first matching result is taken.
        for (final LoadResult loadResult : loadParams.results) {
            if (loadResult instanceof ProfileObservable2.ProfileState) {
                profile = (ProfileObservable2.ProfileState) loadResult;
                break;
            }
        }

        // This check comes first, so whenever the settings lack a profile component the user is
        // logged out and any fetched profile is ignored.
        if (!hasProfileComponent(loadParams.request.settings)) {
            source = auth.logout(eventId, true);

            return;
        }

        if (profile != null && profile.profile != null) {
            // The filter reads the token when subscribed; an empty token leaves the Maybe empty
            // and the Completable completes without saving.
            source = Single.just(profile.profile)
                    .map(p -> ProfileEntityMapper.map(p, eventId))
                    .filter((Predicate<EventEntity>) p -> !TextUtils2.isEmpty(userStore.getCurrentUser(eventId)))
                    .flatMapCompletable(ProfileMapper.create(eventDb));

            return;
        }

        // authorized is set only in ProfileState.API_ERROR, the state produced by an unauthorized
        // API error.
        if (profile != null && profile.authorized) {
            source = auth.logout(eventId, true);

            return;
        }

        // The value reaching notFound is true when findById yields a row. For example, a stored
        // user and no row give true && !false, which fails with the exception; a stored user with
        // a row, or no user, completes.
        this.source = Single.just(userStore.hasCurrentUser(eventId))
                .flatMap((Function<Boolean, SingleSource<Boolean>>) hasProfile -> eventDb.findById(eventId)
                        .map(p -> true)
                        .toSingle(false)
                        .map(notFound -> hasProfile && !notFound))
                .flatMapCompletable(profileNotFound -> profileNotFound ?
                        Completable.error(new Exception("No profile for token found")) :
                        Completable.complete());
    }

    @Override
    protected void subscribeActual(final CompletableObserver observer) {
        source.subscribe(observer);
    }

    /**
     * Returns true at the first ProfileComponent; an empty component list gives false.
     */
    private boolean hasProfileComponent(EventSettings settings) {
        for (final EventSettings.Component component : settings.getComponents()) {
            if (component instanceof ProfileComponent) {
                return true;
            }
        }

        return false;
    }

    static ProfileObservable create(
            AuthContract.AuthOperations auth,
            EventDatabase2.EventDao eventDb,
            AuthContract.UserStore userStore,
            LoadParams loadParams) {
        return new ProfileObservable(auth, eventDb, userStore, loadParams);
    }
}
