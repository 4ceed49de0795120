package com.allenex.eventicious.services.auth;

/**
 * A sign-in or sign-out of a user in an event.
 */
public final class AuthAction {

    public enum Type {
        LOGIN,
        LOGOUT
    }

    private final Type type;
    private final String account;

    AuthAction(final Type type, final String account) {
        this.type = type;
        this.account = account;
    }

    public Type getType() {
        return type;
    }

    /**
     * The attendee id of the user in the event, or null when the user's profile has none yet.
     */
    public String getAccount() {
        return account;
    }
}
