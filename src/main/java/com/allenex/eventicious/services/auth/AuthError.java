package com.allenex.eventicious.services.auth;

import com.allenex.eventicious.api.user.RegistrationStatus;

/**
 * A registration the server holds back: the attendee awaits premoderation or was declined.
 */
public class AuthError extends Exception {

    private final RegistrationStatus reason;

    public AuthError(final RegistrationStatus reason) {
        super("Registration " + reason);
        this.reason = reason;
    }

    public RegistrationStatus getReason() {
        return reason;
    }
}
