/*
 * Plain stand-in for Firebase's push message (com.google.firebase.messaging), part of a push
 * service that no package registry serves and these machines cannot reach. It carries the data
 * payload of a push.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push as the messaging service receives it: the string values of the delivering intent's
 * extras.
 */
public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(final Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        final Map<String, String> data = new HashMap<>();
        for (final String key : bundle.keySet()) {
            final Object value = bundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
