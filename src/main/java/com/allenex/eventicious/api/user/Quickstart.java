package com.allenex.eventicious.api.user;

/**
 * Response holder with no setters. id has no getter, and unset fields read as null.
 */
public final class Quickstart {

    private long id;

    private RegistrationStatus status;

    private String token;

    public String getToken() {
        return token;
    }

    public RegistrationStatus getStatus() {
        return status;
    }
}
