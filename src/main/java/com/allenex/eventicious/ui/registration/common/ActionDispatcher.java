/*
 * Turns each post-authentication action into the matching screen change on the navigator it was
 * built with. It is the listener side of PostAuth, so it receives the value that an action mapper
 * produces and decides which navigator method to call.
 */
package com.allenex.eventicious.ui.registration.common;

import android.support.annotation.NonNull;

public final class ActionDispatcher implements PostAuth.ActionListener {

    @NonNull
    private final PostAuth.Navigator navigator;

    public ActionDispatcher(@NonNull PostAuth.Navigator navigator) {
        this.navigator = navigator;
    }

    /**
     * Listener entry point; it has no logic of its own and hands the action straight to dispatch,
     * so both paths behave the same.
     */
    @Override public void accept(PostAuth.Action action) {
        dispatch(action);
    }

    public void dispatch(PostAuth.Action action) {
        // There is no default branch, so an action with no case is silently ignored. A null action
        // throws NullPointerException, because Java switches on an enum call ordinal() on it.
        switch (action) {
            case SHOW_WELCOME:
                navigator.showWelcome();
                break;
            case SHOW_INFO:
                navigator.showInfo();
                break;

        }
    }
}
