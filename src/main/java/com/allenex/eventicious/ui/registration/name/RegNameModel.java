/*
 * Supplies the data side of the name step on top of the shared registration data source, whose
 * eventStore and tracker it reuses. findUser searches the current event's users by name and
 * reduces the result to a Command. authenticateSocial exchanges a social profile for a login on
 * the current event, maps the result to a post-auth action and records analytics. onBackPressed
 * only records a screen view.
 */
package com.allenex.eventicious.ui.registration.name;

import android.support.annotation.NonNull;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.ComponentRxOperators;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.ProfileRoute;
import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.registration.common.PostAuth;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationDataSource;
import com.allenex.eventicious.ui.registration.social.AuthProvider;

import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleSource;

final class RegNameModel extends BaseRegistrationDataSource implements RegName.Model {

    private final AuthInfo authInfo;

    private final BundleApi.UserSearchApi userSearch;

    private final AuthContract.AuthOperations authOperations;

    private final PostAuth.ActionMapper postAuth;

    RegNameModel(@NonNull EventServices.EventManager eventManager,
                 @NonNull AppConfig appConfig,
                 @NonNull AuthContract.RegistrationSkipper registrationSkipper,
                 @NonNull BundleApi.UserSearchApi userSearch,
                 @NonNull Analytics analytics,
                 @NonNull AuthContract.AuthOperations authOperations,
                 @NonNull PostAuth.ActionMapper postAuth,
                 @NonNull AuthInfo authInfo) {
        super(eventManager, appConfig, registrationSkipper, analytics);

        this.userSearch = userSearch;
        this.authOperations = authOperations;
        this.postAuth = postAuth;
        this.authInfo = authInfo;
    }

    @Override
    public Single<Command> findUser(@NonNull String name) {
        // The current event is paired with its profile route, so the event id for the search and
        // the confirmation flag arrive together in one value.
        return eventStore
                .observeCurrentEvent()
                .to(ComponentRxOperators.GroupPairing.create())
                .flatMapSingle(currentEventData -> userSearch.searchUsers(((EventServices.EventData) currentEventData.first).getId(), name)
                        .map(users -> {
                            // No match: sign up, unless the event requires confirmation
                            if (users.isEmpty()) {
                                // Example: an empty result for an event whose route requires
                                // confirmation yields SHOW_USER_NOT_FOUND_ERROR, otherwise
                                // SHOW_SIGN_UP; any non-empty list, even with several users,
                                // yields SHOW_SEARCH_RESULT.
                                return ((ProfileRoute) currentEventData.second).isConfirmationRequired() ?
                                        Command.SHOW_USER_NOT_FOUND_ERROR : Command.SHOW_SIGN_UP;
                            } else {
                                return Command.SHOW_SEARCH_RESULT;
                            }
                        }));
    }

    @Override
    public Single<PostAuth.Action> authenticateSocial(@NonNull AuthProvider.AuthProfile authProfile) {
        // With no current event the Single fails with an exception instead of completing empty, so
        // the presenter's error handler runs.
        return eventStore
                .observeCurrentEvent()
                .map(EventServices.EventData::getId)
                .switchIfEmpty(Single.error(new Exception("Current event was not found")))
                .flatMap((Function) ((Function<Long, SingleSource>) id -> authOperations.socialLogin(
                        id.longValue(),
                        authProfile.getProvider(),
                        authProfile.getToken(),
                        authProfile.getUserId(),
                        authProfile.getEmail())))
                .compose(postAuth)
                .doOnSuccess(tracker -> {
                    // Tracking happens only after login and action mapping both succeed; failures
                    // are not recorded here.
                    getTracker().trackEvent(authInfo.origin, 32);
                });
    }

    @Override
    public void onBackPressed() {
        // A screen view is recorded on back only in mode 0; other modes record nothing.
        if (authInfo.mode == 0) {
            getTracker().trackScreen();
        }
    }
}
