/*
 * Presenter for one event screen: attachView loads the event info and whether the user is going,
 * merges both into an EventState off the main thread, and hands the result to onEventLoaded, which
 * picks the buttons to show. Button clicks go to openEvent, buyTicket or the subscribe dialog.
 * openEvent runs a chain of model checks to choose a router action or an authorization. view is
 * null while detached and is checked before every view call. eventState stays null until the first
 * successful load, and openEvent and buyTicket both rely on it. Clicks are expected between
 * attachView and detachView.
 */
package com.allenex.eventicious.ui.event;

import android.text.TextUtils;

import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.richtext.HtmlStyle;
import com.allenex.eventicious.ui.auth.AuthFactory.AuthFactoryListener;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

final class EventPresenter implements Event.Presenter {
    private final AuthFactoryListener authProvider;

    /**
     * Immutable snapshot of the screen. withGoing and withInfo return copies, so attachView builds
     * the state in two steps: empty, then withInfo, then withGoing. empty() has null info, but
     * onEventLoaded only stores states that already went through withInfo.
     */
    static final class EventState {
        final boolean going;
        final EventInfo info;

        private EventState(boolean going, EventInfo info) {
            this.going = going;
            this.info = info;
        }

        EventState withGoing(boolean going) {
            return new EventState(going, info);
        }

        EventState withInfo(EventInfo info) {
            return new EventState(going, info);
        }

        static EventState empty() {
            return new EventState(false, null);
        }
    }

    /**
     * Pairs the participant, which is null when there is none, with canContact. canContact is true
     * only when the model allows contact and ContactFormatter yields non-empty text for that
     * participant.
     */
    private static final class EventParticipation {
        private final EventEntity participant;
        private final boolean canContact;

        private EventParticipation(EventEntity participant, boolean canContact) {
            this.participant = participant;
            this.canContact = canContact;
        }
    }

    private final Event.Model model;
    private final Event.Router router;
    /**
     * Null when no state stream is live. It is set in subscribeToStateChanges and reset to null on
     * completion, on error, on detach and on back press.
     */
    private Disposable stateSubscription;
    /**
     * Holds the load, description and open subscriptions. detachView calls clear() rather than
     * dispose(), so the same container can still accept subscriptions after the next attachView.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private Event.View view;
    /**
     * Null until a load succeeds. It is also kept when the view has detached, so later clicks can
     * still read it.
     */
    private EventState eventState;

    EventPresenter(Event.Model model,
                   Event.Router router,
                   AuthFactoryListener authProvider) {
        this.model = model;
        this.router = router;
        this.authProvider = authProvider;
    }

    @Override
    public void attachView(Event.View view) {
        this.view = view;

        // Starts from an empty state, adds the info from getEventInfo, then maps isGoing through
        // EventStateMapper to set going. The work runs on the io scheduler and the result comes
        // back on the main thread.
        disposables.add(Single.just(EventState.empty())
                .flatMap(state -> model.getEventInfo().map(state::withInfo))
                .flatMapMaybe((Function<EventState, MaybeSource<? extends EventState>>) state ->
                        model.isGoing().map(EventStateMapper.create(state)).toMaybe())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(state -> onEventLoaded(state), error -> onLoadError(error))
        );
        // A new state stream starts on every attach. detachView disposes the previous one.
        subscribeToStateChanges();
    }

    @Override
    public void detachView() {
        view = null;
        disposables.clear();
        // The subscription is disposed and the field stays null until attachView subscribes
        // again.
        if (stateSubscription != null) {
            stateSubscription.dispose();
        }
        stateSubscription = null;
    }

    @Override
    public void loadDescription(String eventInfo, HtmlStyle style) {
        // The rich text is built on the io scheduler. If that fails, onDescriptionError shows the
        // plain description instead.
        disposables.add(model.getRichDescription(eventInfo, style)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showDescription, this::onDescriptionError));
    }

    @Override
    public void onButtonClicked(Event.ButtonState type) {
        switch (type) {
            case OPEN:
                openEvent();
                break;
            case BUY:
                buyTicket();
                break;
            case GOING:
                subscribe();
                break;
        }
    }

    @Override
    public void onStart() {
        model.onStart();
    }

    @Override
    public void onStop() {
        model.onStop();
    }

    private void openEvent() {
        if (view != null) {
            view.showProgress();
        }

        // The decision below reads eventState.going, so a click that arrives before the load
        // finishes is logged and dropped here.
        if (eventState == null) {
            Logger.e("EventPresenter", "Event info should not be null here");
            return;
        }

        // prepareOpening must complete before canOpen is queried. The Boolean it emits then
        // selects which Completable runs.
        disposables.add(model.prepareOpening()
                .andThen(model.canOpen())
                .subscribeOn(Schedulers.io())
                .flatMapCompletable((Boolean canOpen) -> {
                    // Decision: going leads to the participant path. Not going with canOpen false
                    // runs NotGoingAction. Not going with canOpen true falls through to
                    // authorize(). Example: going=false, canOpen=true gives authorize().
                    if (eventState.going || !canOpen) {
                        if (eventState.going) {
                            // getParticipant is a Maybe. When it emits, it is combined with
                            // canContact. When it is empty, toSingle substitutes
                            // EventParticipation(null, false), which leads to the canOpen branch.
                            return model.getParticipant().flatMap((final EventEntity event) ->
                                    model.canContact().map(
                                            (Boolean canContact) -> new EventParticipation(event, canContact && !TextUtils.isEmpty(ContactFormatter.format(
                                                    event))))
                                            .toMaybe()
                            ).toSingle(new EventParticipation(null, false)).flatMapCompletable(result -> {
                                // A participant exists: a contactable one opens the participant
                                // screen, otherwise the edit screen opens. Router actions are
                                // subscribed on the main thread.
                                if (result.participant != null) {
                                    if (result.canContact) {
                                        return Completable.fromAction(OpenParticipantAction.create(router))
                                                .subscribeOn(AndroidSchedulers.mainThread());
                                    }
                                    return Completable.fromAction(EditParticipantAction.create(router))
                                            .subscribeOn(AndroidSchedulers.mainThread());
                                }
                                // No participant: canOpen is queried a second time. true leads to
                                // authorization, false hides the event.
                                return model.canOpen().flatMapCompletable(background -> {
                                    if (background) {
                                        return authProvider.authorize();
                                    } else {
                                        return Completable.fromAction(HideEventAction.create(router))
                                                .subscribeOn(AndroidSchedulers.mainThread());
                                    }
                                });
                            });
                        }
                        return Completable.fromAction(NotGoingAction.create(router))
                                .subscribeOn(AndroidSchedulers.mainThread());
                    }
                    return authProvider.authorize();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(this::onOpened)
                .subscribe(Functions.EMPTY_ACTION, error -> onOpenError(error))
        );
    }

    /**
     * The outcome shows (another screen, or a dialog over this one), so the progress goes.
     */
    private void onOpened() {
        if (view != null) {
            view.hideProgress();
        }
    }

    /**
     * Hides the progress, then maps a NetworkException to the network message and any other error
     * to the API message.
     */
    private void onOpenError(Throwable error) {
        Logger.error("EventPresenter", "Unable to open event", error);

        if (view != null) {
            view.hideProgress();
            if (error instanceof NetworkException) {
                view.showError(R.string.error_network);
            } else {
                view.showError(R.string.error_api);
            }
        }
    }

    private void buyTicket() {
        // A click is ignored unless the state has loaded and carries a non-empty ticket URL.
        if (eventState != null && !TextUtils.isEmpty(eventState.info.getTicketUrl())) {
            router.buyTicket(eventState.info.getTicketUrl());
        }
    }

    private void subscribe() {
        if (view != null) {
            view.showSubscribeDialog();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Ends the state stream before asking the router. The router's result tells the caller
        // whether the back press was handled.
        if (stateSubscription != null) {
            stateSubscription.dispose();
            stateSubscription = null;
        }
        return router.goBack();
    }

    /**
     * Clearing the field on completion or error means detach and back only dispose a subscription
     * that is still live.
     */
    private void subscribeToStateChanges() {
        stateSubscription = model.stateChanges()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> stateSubscription = null, e -> stateSubscription = null);
    }

    /**
     * Stores the state before touching the view, so openEvent and buyTicket work even when nothing
     * is attached.
     */
    private void onEventLoaded(EventState eventState) {
        this.eventState = eventState;

        final EventInfo info = eventState.info;
        if (view != null) {
            view.showEvent(info);
            // The switch below adds at most two entries: OPEN plus BUY, or a single BUY or GOING.
            final List<Event.ButtonState> buttonTypes = new ArrayList<>(2);

            // READY gives OPEN, plus BUY for NOT_STARTED, IN_PROGRESS or ENDED. Any other state
            // gives BUY for those three statuses and GOING for every other status. Example: a
            // non-READY state with an unlisted status gives [GOING].
            switch (info.getState()) {
                case READY:
                    buttonTypes.add(Event.ButtonState.OPEN);

                    switch (info.getStatus()) {
                        case NOT_STARTED:
                        case IN_PROGRESS:
                            buttonTypes.add(Event.ButtonState.BUY);
                            break;
                        case ENDED:
                            buttonTypes.add(Event.ButtonState.BUY);

                            break;
                    }
                    break;
                default:
                    switch (info.getStatus()) {
                        case NOT_STARTED:
                        case IN_PROGRESS:
                            buttonTypes.add(Event.ButtonState.BUY);
                            break;
                        case ENDED:
                            buttonTypes.add(Event.ButtonState.BUY);

                            break;
                        default:
                            buttonTypes.add(Event.ButtonState.GOING);
                    }
            }

            view.setButtonStates(buttonTypes);
        }
    }

    /**
     * eventState stays unchanged here, so it remains null if no earlier load succeeded.
     */
    private void onLoadError(Throwable error) {
        Logger.error("EventPresenter", "Unable to load event", error);

        if (view != null) {
            if (error instanceof NetworkException) {
                view.showError(R.string.error_network);
            } else {
                view.showError(R.string.error_api);
            }
        }
    }

    private void showDescription(CharSequence description) {
        if (view != null) {
            view.showRichDescription(description);
        }
    }

    private void onDescriptionError(Throwable error) {
        Logger.error("EventPresenter", "Unable to prepare rich description", error);

        // Falls back to the plain description, but only once a state has loaded.
        if (view != null && eventState != null) {
            view.showRichDescription(eventState.info.getDescription());
        }
    }
}
