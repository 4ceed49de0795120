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
     * Emits the last finished traversal, then each later one.
     */
    public Observable<Traversal> observe() {
        return state;
    }

    @Override
    public void onStartTraversal(final Traversal traversal) {
    }

    @Override
    public void onFinishTraversal(final Traversal traversal) {
        state.accept(traversal);
    }
}
