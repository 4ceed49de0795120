package com.allenex.eventicious.ui.event;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.services.auth.AuthProvider;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.richtext.HtmlStyle;
import com.allenex.eventicious.services.richtext.RichTextService;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * The event of the screen, as the events list gave it, and the user's place in it: the user is
 * going to an event they are signed in to, and opening it makes it the current event.
 */
final class EventModel implements Event.Model {
    private final EventInfo event;
    private final long eventId;
    private final EventServices.EventManager events;
    private final AuthProvider auth;
    private final EventDatabase2.EventDao profiles;
    private final RichTextService richText;

    EventModel(EventInfo event, App.AppComponent appComponent) {
        this.event = event;
        this.eventId = Long.parseLong(event.getEventId());
        this.events = appComponent.getServicesComponent().getEventManager();
        this.auth = appComponent.getAuthComponent();
        this.profiles = appComponent.getDatabase().getEventDao();
        this.richText = appComponent.getRichTextComponent();
    }

    @Override
    public Single<EventInfo> getEventInfo() {
        return Single.just(event);
    }

    @Override
    public Single<Boolean> isGoing() {
        return Single.fromCallable(() -> auth.getUserStore().hasCurrentUser(eventId));
    }

    @Override
    public Single<CharSequence> getRichDescription(String description, HtmlStyle style) {
        return richText.render(description, style);
    }

    @Override
    public Completable prepareOpening() {
        return events.switchEvent(eventId);
    }

    /**
     * A ready event may be opened by anyone (one that is not ready yet can't be); whether the user
     * signs in first is mustSignIn's answer.
     */
    @Override
    public Single<Boolean> canOpen() {
        return Single.just(event.getState() == EventInfo.State.READY);
    }

    /**
     * Asked once the event is current: the access check of the sign-in services, true for an
     * event without a profile component, whose flow the user may sign in to or skip; false for a
     * user in the event and for one who skipped a sign-in that its profile does not require.
     */
    @Override
    public Single<Boolean> mustSignIn() {
        return events.observeCurrentEvent().to(auth.getAccessChecker()).toSingle(true);
    }

    @Override
    public Maybe<EventEntity> getParticipant() {
        return profiles.findById(eventId);
    }

    /**
     * Others reach the user's profile while the user is signed in to the event.
     */
    @Override
    public Single<Boolean> canContact() {
        return isGoing();
    }

    /**
     * Nothing on the device tells of a change of the event on the server.
     */
    @Override
    public Completable stateChanges() {
        return Completable.never();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
