/*
 * Looks up the event's chat session on each call and, through it, accepts or checks the direct
 * room with one user, while a relay reports whether an accept is running.
 */
package com.allenex.eventicious.services.chats;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Answers the invitation to the direct room with one attendee through the event's chat session.
 * Both actions fail with ChatConnectionException while the event has no session.
 */
public final class InvitationActionsImpl implements Chats.InvitationActions {

    private final Chats.ChatSessionProvider sessions;
    private final long eventId;
    private final long userId;

    /**
     * Starts at false, so a new observer sees false until an accept is subscribed.
     */
    private final BehaviorRelay<Boolean> progress = BehaviorRelay.createDefault(false);

    public InvitationActionsImpl(Chats.ChatSessionProvider sessions, long eventId, long userId) {
        this.sessions = sessions;
        this.eventId = eventId;
        this.userId = userId;
    }

    @Override
    public Observable<Boolean> observeProgress() {
        return progress;
    }

    @Override
    public Completable acceptInvitation() {
        // Progress turns true on subscription and back to false on completion, error or disposal,
        // since doFinally covers all three.
        return session()
            .flatMapCompletable(session -> session.subscribeRoom(userId))
            .doOnSubscribe(disposable -> progress.accept(true))
            .doFinally(() -> progress.accept(false));
    }

    @Override
    public Completable refreshStatus() {
        // Only the first subscription state is read and then dropped; an empty stream fails with
        // NoSuchElementException.
        return session()
            .flatMap(session -> session.isSubscribed(userId).firstOrError())
            .ignoreElement();
    }

    private Single<Chats.Session> session() {
        // An empty lookup becomes an error, so callers get a failure instead of silent completion.
        return sessions.getSession(eventId)
            .switchIfEmpty(Single.error(new ChatConnectionException("The event has no chat session")));
    }
}
