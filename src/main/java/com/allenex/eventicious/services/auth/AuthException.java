package com.allenex.eventicious.services.auth;

/**
 * A sign-in the server refused, such as one with a wrong PIN.
 */
public class AuthException extends Exception {

    public AuthException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
