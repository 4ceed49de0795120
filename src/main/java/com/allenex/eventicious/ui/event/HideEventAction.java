/*
 * RxJava Action that asks the router to hide the event when run. The presenter wraps it in
 * Completable.fromAction.
 */
package com.allenex.eventicious.ui.event;

import io.reactivex.functions.Action;

final class HideEventAction implements Action {
    private final Event.Router router;

    private HideEventAction(Event.Router router) {
        this.router = router;
    }

    static Action create(Event.Router router) {
        return new HideEventAction(router);
    }

    @Override
    public void run() {
        router.hideEvent();
    }
}
