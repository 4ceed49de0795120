/*
 * Serializable read-only holder for a registration outcome: the status plus the attendee id, kept
 * as a string.
 */
package com.allenex.eventicious.api.user;

import java.io.Serializable;

public final class RegistrationResponse implements Serializable {

    private RegistrationStatus status;
    private String attendeeId;

    public RegistrationStatus getStatus() {
        return status;
    }

    public String getAttendeeId() {
        return attendeeId;
    }
}
