package com.allenex.eventicious.ui.auth;

import android.content.Context;

import com.allenex.eventicious.services.components.ComponentRxOperators;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.ProfileRoute;
import com.allenex.eventicious.ui.quickstart.QuickstartKey;
import com.allenex.eventicious.ui.registration.RegistrationHistory;
import com.allenex.eventicious.ui.registration.info.RegInfoKey;

import flow.Direction;
import flow.Flow;
import flow.History;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

/**
 * Opens the auth flow on top of the current screen (for the profile, over the first screen of the
 * history alone): once the user is signed in, or leaves the flow, the app returns to the history
 * the flow was opened from.
 */
public final class AuthRouter implements AuthFactory.AuthFactoryListener.Callbacks {
    /**
     * The source type of the event's profile screen.
     */
    private static final int SOURCE_PROFILE = 1;

    private final Flow flow;
    private final int sourceType;
    private final Single<History> history;

    /**
     * @param sourceType the source that asks for auth, passed on to the flow as its requestCode
     */
    public AuthRouter(Context context, int sourceType) {
        this.flow = Flow.get(context);
        this.sourceType = sourceType;
        this.history = Single.fromCallable(flow::getHistory);
    }

    /**
     * Opens the flow for the profile of the current event: the app returns to the event's profile
     * screen, on top of the first screen of the history.
     */
    public AuthRouter(Context context, EventServices.EventManager events) {
        this.flow = Flow.get(context);
        this.sourceType = SOURCE_PROFILE;
        this.history = events.observeEvents()
                .to(ComponentRxOperators.FirstGroupFinder.create())
                .map(ProfileRoute::getScreen)
                .observeOn(AndroidSchedulers.mainThread())
                .map(screen -> History.emptyBuilder()
                        .push(flow.getHistory().peek(flow.getHistory().size() - 1))
                        .push(screen)
                        .build())
                .switchIfEmpty(Single.fromCallable(flow::getHistory));
    }

    @Override
    public Completable getQuickstart(long eventId) {
        return open(authInfo -> new QuickstartKey(authInfo, eventId));
    }

    @Override
    public Completable getRegistration() {
        return open(RegInfoKey::new);
    }

    private Completable open(Function<AuthInfo, Object> screen) {
        return history
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(source -> Completable.fromAction(() -> {
                    final RegistrationHistory history = new RegistrationHistory(source);
                    final Object first = screen.apply(new AuthInfo(0, 0, sourceType, history, history));
                    if (sourceType == SOURCE_PROFILE) {
                        // The user has just been signed out (the profile hidden): the flow goes
                        // over the first screen alone, so back leaves no screen of that user.
                        flow.setHistory(History.emptyBuilder().push(source.peek(source.size() - 1)).push(first).build(),
                                Direction.REPLACE);
                    } else {
                        flow.set(first);
                    }
                }));
    }
}
