package com.allenex.eventicious.ui.auth;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

/**
 * Contracts of starting the auth flow from a screen that needs a signed-in user.
 */
public interface AuthFactory {

    /**
     * Starts the auth flow of the current event: the quickstart screen when the user is signed in
     * to another event, the registration screens otherwise. Callers name the same request after
     * their use; every name starts the flow.
     */
    interface AuthFactoryListener {

        Completable start();

        default Completable startAuth() {
            return start();
        }

        default Completable logIn() {
            return start();
        }

        default Completable authorize() {
            return start();
        }

        default Completable onAuthResult() {
            return start();
        }

        /**
         * Opens the first screen of the flow; the Completable opens it when subscribed.
         */
        interface Callbacks {

            /**
             * Opens quickstart, which signs in with the user's profile of the event eventId.
             */
            Completable getQuickstart(long eventId);

            Completable getRegistration();
        }
    }

    /**
     * Opens the auth flow for a caller that waits for the auth screens to close.
     */
    interface AuthenticatorListener {

        Completable navigateToAuth();
    }

    /*
     * The auth toolbar under the names the auth screens hand it out by; AuthToolbarView is each.
     */

    interface Toolbar {

        interface ToolbarProvider extends AuthToolbarContract.View {
        }
    }

    interface ToolbarContract {

        interface View extends AuthToolbarContract.View {
        }
    }

    interface Screen {

        interface Toolbar extends AuthToolbarContract.View {
        }
    }

    interface AuthSettings {

        /**
         * Run once the user has been signed out.
         */
        Action logoutCallback();
    }
}
