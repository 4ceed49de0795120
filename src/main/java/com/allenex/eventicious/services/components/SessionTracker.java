/*
 * Listens to navigation and publishes the session id of the screen on top of the back stack, or -1
 * when that screen is not a session screen.
 */
package com.allenex.eventicious.services.components;

import com.allenex.eventicious.ui.common.navigation.dispatcher.DispatcherListener;
import com.allenex.eventicious.ui.session.SessionKey;

import flow.Traversal;

public final class SessionTracker implements DispatcherListener {

    /**
     * Starts at -1 and replays the latest id to new subscribers.
     */
    private final io.reactivex.subjects.BehaviorSubject<Long> currentSession = io.reactivex.subjects.BehaviorSubject.createDefault(-1L);

    SessionTracker() {
    }

    @Override
    public void onFinishTraversal(Traversal traversal) {
        final long newSessionId;
        if (traversal.destination.top() instanceof SessionKey) {
            newSessionId = ((SessionKey) traversal.destination.top()).getSessionId();
        } else {
            newSessionId = -1L;
        }

        // Emits only on a change, so moving between screens of the same session does not restart
        // the updaters' timers.
        if (currentSession.getValue() != newSessionId) {
            currentSession.onNext(newSessionId);
        }
    }

    @Override
    public void onStartTraversal(Traversal traversal) {/* Intentionally empty */}

    io.reactivex.Observable<Long> getCurrentSession() {
        return currentSession;
    }
}
