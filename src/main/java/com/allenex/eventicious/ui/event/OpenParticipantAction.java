package com.allenex.eventicious.ui.event;

import io.reactivex.functions.Action;

/**
 * Wraps router.openParticipant(), which takes the user into the event as its participant, so it can
 * run through Completable.fromAction on the main thread.
 */
final class OpenParticipantAction implements Action {
    private final Event.Router router;

    private OpenParticipantAction(Event.Router router) {
        this.router = router;
    }

    static Action create(Event.Router router) {
        return new OpenParticipantAction(router);
    }

    @Override
    public void run() {
        router.openParticipant();
    }
}
