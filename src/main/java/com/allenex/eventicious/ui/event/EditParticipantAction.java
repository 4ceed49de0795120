package com.allenex.eventicious.ui.event;

import io.reactivex.functions.Action;

/**
 * Wraps router.editParticipant(), which opens the editing of the user's profile in the event, so
 * it can run through Completable.fromAction on the main thread.
 */
final class EditParticipantAction implements Action {
    private final Event.Router router;

    private EditParticipantAction(Event.Router router) {
        this.router = router;
    }

    static Action create(Event.Router router) {
        return new EditParticipantAction(router);
    }

    @Override
    public void run() {
        router.editParticipant();
    }
}
