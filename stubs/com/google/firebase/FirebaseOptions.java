/*
 * Plain stand-in for Firebase's options (com.google.firebase), part of a push service that no
 * package registry serves and these machines cannot reach. It only holds the values it is given.
 */
package com.google.firebase;

/**
 * The application id and API key a Firebase app is set up with.
 */
public final class FirebaseOptions {

    private final String applicationId;
    private final String apiKey;

    private FirebaseOptions(final String applicationId, final String apiKey) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public static final class Builder {

        private String applicationId;
        private String apiKey;

        public Builder setApplicationId(final String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(final String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(applicationId, apiKey);
        }
    }
}
