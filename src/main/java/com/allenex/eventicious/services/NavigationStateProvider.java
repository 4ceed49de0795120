package com.allenex.eventicious.services;

import com.allenex.eventicious.ui.common.navigation.dispatcher.DispatcherListener;
import com.jakewharton.rxrelay2.BehaviorRelay;

import flow.Traversal;

import io.reactivex.Observable;

/**
 * Keeps the last finished navigation traversal, so that services can tell which screen is shown.
 */
public final class NavigationStateProvider implements DispatcherListener {
    private final BehaviorRelay<Traversal> state = BehaviorRelay.create();

    /**
     * Emits the last finished traversal and completes; completes at once while none has finished
     * (no screen has been shown, as when a push starts the process).
     */
    public Observable<Traversal> observe() {
        return state.hasValue() ? Observable.just(state.getValue()) : Observable.empty();
    }

    @Override
    public void onStartTraversal(final Traversal traversal) {
    }

    @Override
    public void onFinishTraversal(final Traversal traversal) {
        state.accept(traversal);
    }
}
