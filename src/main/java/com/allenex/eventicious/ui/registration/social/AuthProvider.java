package com.allenex.eventicious.ui.registration.social;

import android.content.Intent;

/**
 * One social login backend. startListening and stopListening pair with presenter attach and
 * detach. login reports back through AuthProviderListener, including when no app id is configured.
 */
public interface AuthProvider {

    void startListening();

    void stopListening();

    void login();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface AuthProfile {
        String getToken();

        /**
         * Auth provider
         */
        String getProvider();

        /**
         * User id from social network
         */
        String getUserId();

        /**
         * Email. Can be null for some social networks
         */
        String getEmail();
    }

    interface AuthProviderListener {
        void onSuccess(AuthProfile authProfile);

        void onCancel();

        void onError(Throwable error);
    }

}
