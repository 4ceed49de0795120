/*
 * Lets JavaScript read the attendee profile and start the native sign-in flow, as the native
 * module "Authenticator". getProfile builds a map from the current event's profile and adds the
 * stored token for the given event id. auth checks that the requested event is the current one
 * that RegistrationFilter lets through, keeps the promise in request and opens the auth screen.
 * When onViewAppeared runs later, it fetches the profile and settles the kept promise with true or
 * false. Subscriptions share one CompositeDisposable, cleared when the instance is destroyed.
 */
package com.allenex.eventicious.ui.react;

import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.utils.TextUtils2;
import com.allenex.eventicious.services.auth.AuthContract.UserStore;
import com.allenex.eventicious.services.components.ComponentRxOperators;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.eventicious.ui.common.lifecycle.BasePresenter;
import com.allenex.eventicious.ui.common.lifecycle.ViewRegistry;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

final class ReactModuleAuthenticator extends ReactContextBaseJavaModule implements BasePresenter.RefreshListener {

    private static final String ERROR_ILLEGAL_STATE = "ev_auth_illegal_state";

    private final Context context;
    private final EventServices.EventManager events;
    private final EventDatabase2.EventDao profiles;
    private final UserStore tokens;
    private final AuthFactory.AuthenticatorListener authNavigator;

    private final CompositeDisposable disposable = new CompositeDisposable();

    /**
     * The pending sign-in started by auth, waiting for onViewAppeared. Only one is held, so a
     * later auth call replaces it.
     */
    private AuthRequest request;

    ReactModuleAuthenticator(ReactApplicationContext reactContext,
                             Context context,
                             EventServices.EventManager events,
                             EventDatabase2.EventDao profiles,
                             UserStore tokens,
                             AuthFactory.AuthenticatorListener authNavigator) {
        super(reactContext);
        this.context = context;
        this.events = events;
        this.profiles = profiles;
        this.tokens = tokens;
        this.authNavigator = authNavigator;
    }

    @Override
    public String getName() {
        return "Authenticator";
    }

    @ReactMethod
    public void getProfile(int eventId, Promise promise) {
        // The profile is looked up by the current event's id, while eventId is used only for the
        // token lookup below. No current event or no profile resolves the promise with null.
        disposable.add(this.events.getCurrentEvent()
                .map(EventServices.EventData::getId)
                .flatMap(this.profiles::getProfile)
                .map(attendee -> {
                    final WritableNativeMap user = new WritableNativeMap();
                    // putInt takes an int, so the long ids are cast down.
                    user.putInt("id", (int) attendee.getId());
                    user.putInt("externalId", (int) attendee.getExternalId());
                    user.putString("firstName", attendee.getFirstName());
                    user.putString("lastName", attendee.getLastName());
                    user.putString("imageUrl", attendee.getImageUrl());
                    user.putString("phone", attendee.getPhone());
                    user.putBoolean("showPhone", attendee.isShowPhone());
                    user.putString("email", attendee.getEmail());
                    user.putBoolean("showEmail", attendee.isShowEmail());
                    user.putString("city", attendee.getCity());
                    user.putString("company", attendee.getCompany());
                    user.putString("position", attendee.getPosition());
                    user.putString("interests", attendee.getInterests());
                    user.putString("skills", attendee.getSkills());
                    user.putString("description", attendee.getDescription());
                    user.putString("vk", attendee.getVk());
                    user.putString("facebook", attendee.getFacebook());
                    user.putString("linkedIn", attendee.getLinkedIn());
                    user.putString("personalInfo", attendee.getPersonalInfo());
                    user.putString("twitter", attendee.getTwitter());

                    // The token key is written only when a non-empty token is stored for eventId,
                    // so otherwise JavaScript sees no token field.
                    final String token = tokens.getCurrentUser(eventId);
                    if (!TextUtils2.isEmpty(token)) {
                        user.putString("token", token);
                    }

                    return user;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(promise::resolve,
                        promise::reject,
                        () -> promise.resolve(null)));
    }

    @ReactMethod
    public void auth(int eventId, Promise promise) {
        disposable.add(events.getCurrentEvent()
                .to(ComponentRxOperators.RegistrationFilter.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                            // RegistrationFilter yields a pair whose first element is the event
                            // data, and the cast is needed to read its id. Example: auth(5) while
                            // event 7 is current rejects with "Current event is not 5".
                            if (((EventServices.EventData) pair.first).getId() != eventId) {
                                final String message = "Current event is not " + eventId;
                                promise.reject(ERROR_ILLEGAL_STATE, message);
                            } else {
                                // The promise stays open here and is settled later by
                                // onViewAppeared.
                                request = new AuthRequest(eventId, promise);
                                // The navigation result is discarded; only the subscription
                                // matters, and it is tracked so it is cancelled on destroy.
                                disposable.add(authNavigator.navigateToAuth().subscribe());
                            }
                        },
                        throwable -> promise.reject(ERROR_ILLEGAL_STATE, throwable),
                        () -> {
                            final String message = "No current event, or registration is turned off in the current event";
                            promise.reject(ERROR_ILLEGAL_STATE, message);
                        }));
    }

    @Override
    public void onViewAppeared() {
        if (request != null) {
            // Clearing request before the fetch makes each pending sign-in settle only once, even
            // if the view appears again while the fetch is running.
            final AuthRequest pending = request;
            request = null;
            // Resolves true only when fetchProfile emits. An error or an empty result both resolve
            // false, so this promise never rejects.
            disposable.add(profiles.fetchProfile(pending.eventId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(event -> pending.callback.resolve(true),
                            throwable -> pending.callback.resolve(false),
                            () -> pending.callback.resolve(false)));
        }
    }

    @Override
    public void onViewDisappeared() {
        // Disappearance and destruction are only reported to ViewRegistry, with this module as the
        // listener.
        ViewRegistry.onViewDisappeared(this);
    }

    @Override
    public void onViewDestroyed() {
        ViewRegistry.onViewDestroyed(this);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        disposable.clear();
    }

    /**
     * Pairs the event id of a sign-in with the promise to settle when it ends.
     */
    private static final class AuthRequest {

        final int eventId;
        final Promise callback;

        private AuthRequest(int eventId, Promise callback) {
            this.eventId = eventId;
            this.callback = callback;
        }
    }
}
