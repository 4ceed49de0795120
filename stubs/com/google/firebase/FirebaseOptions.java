/*
 * Plain stand-in for Firebase's options (com.google.firebase), part of a push service that no
 * package registry serves and these machines cannot reach. No server is reached, so the values
 * are not kept.
 */
package com.google.firebase;

/**
 * The application id and API key a Firebase app is set up with.
 */
public final class FirebaseOptions {

    private FirebaseOptions() {
    }

    public static final class Builder {

        public Builder setApplicationId(final String applicationId) {
            return this;
        }

        public Builder setApiKey(final String apiKey) {
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions();
        }
    }
}
