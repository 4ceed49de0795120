/*
 * Plain stand-in for Firebase's instance id (com.google.firebase.iid), part of a push service that
 * no package registry serves and these machines cannot reach. The push token is made on this
 * device, once for the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Holds the push token of this app instance.
 */
public final class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
