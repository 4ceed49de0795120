package com.allenex.eventicious.ui.event;

import io.reactivex.functions.Action;

/**
 * Wraps router.showNotGoing(), which tells a user who is not going that the event is closed to
 * them, so it can run through Completable.fromAction on the main thread.
 */
final class NotGoingAction implements Action {
    private final Event.Router router;

    private NotGoingAction(Event.Router router) {
        this.router = router;
    }

    static Action create(Event.Router router) {
        return new NotGoingAction(router);
    }

    @Override
    public void run() {
        router.showNotGoing();
    }
}
