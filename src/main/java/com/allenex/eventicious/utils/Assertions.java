package com.allenex.eventicious.utils;

/**
 * Checks of what the code takes for granted.
 */
public final class Assertions {

    private Assertions() {
    }

    /**
     * @throws IllegalStateException with the message when the value is null
     */
    public static void assertNotNull(String message, Object value) {
        if (value == null) {
            throw new IllegalStateException(message);
        }
    }
}
