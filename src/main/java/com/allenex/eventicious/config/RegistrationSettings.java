package com.allenex.eventicious.config;

/**
 * Package-private constructor with fixed values.
 */
public final class RegistrationSettings {

    private final int maxAttempts;

    RegistrationSettings() {
        // Placeholder: the limit of the real app is not known.
        maxAttempts = 3;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }
}
