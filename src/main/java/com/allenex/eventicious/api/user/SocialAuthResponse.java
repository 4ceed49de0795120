package com.allenex.eventicious.api.user;

/**
 * Response holder with no setters; unset fields read as null.
 */
public final class SocialAuthResponse {

    private long id;

    private RegistrationStatus status;

    private String token;

    /**
     * The attendee id of the user signed in.
     */
    public long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public RegistrationStatus getStatus() {
        return status;
    }
}
