package com.allenex.eventicious.services.auth.core;

import com.allenex.eventicious.services.KeyValueStorage;
import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;

/**
 * Keeps the users' tokens, each under the auth key of the user's profile in an event.
 */
public final class AuthStore {
    private final KeyValueStorage storage;
    private final Relay<String> changes = PublishRelay.<String>create().toSerialized();

    public AuthStore(final KeyValueStorage storage) {
        this.storage = storage;
    }

    /**
     * Null when no token is kept under the key.
     */
    public String getToken(final String key) {
        return storage.getString(storageKey(key), null);
    }

    public void putToken(final String key, final String token) {
        storage.putString(storageKey(key), token);
        changes.accept(key);
    }

    public void removeToken(final String key) {
        storage.remove(storageKey(key));
        changes.accept(key);
    }

    /**
     * Emits the key of each token put or removed, after the change.
     */
    public Observable<String> changes() {
        return changes;
    }

    private static String storageKey(final String key) {
        return "token-" + key;
    }
}
