/*
 * Persists the push token under the "notifications_token" key and announces each new token on a
 * PublishSubject that TagSynchronizer merges into its sync triggers. getToken reads storage on
 * every call, so it returns null until a token has been stored.
 */
package com.allenex.eventicious.services.notifications;

import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.KeyValueStorage;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

final class TokenStore {

    private final Subject<String> tokenSubject = PublishSubject.create();
    private final KeyValueStorage storage;

    TokenStore(final KeyValueStorage storage) {
        this.storage = storage;

        final String token = storage.getString("notifications_token", null);
        if (token != null) {
            tokenSubject.onNext(token);
        }
    }

    Observable<String> observeToken() {
        return tokenSubject;
    }

    public String getToken() {
        return storage.getString("notifications_token", null);
    }

    void setToken(final String actualToken) {
        Logger.debug("NotificationTokenStore", "Updating current token to: %s", actualToken);
        // Written before emitting, so a sync triggered by the emission reads the new token.
        storage.putString("notifications_token", actualToken);
        tokenSubject.onNext(actualToken);
    }
}
