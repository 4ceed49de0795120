package com.allenex.eventicious.api.user;

import java.io.Serializable;
import java.util.Map;

/**
 * Request body of a sign-up. Exactly one of phone and email is set, the one the user confirms
 * with; the other is null.
 */
public final class RegistrationRequest implements Serializable {

    private final String firstName;
    private final String lastName;
    private final String phone;
    private final String email;
    private final Map<String, String> extras;
    private final long eventId;

    public RegistrationRequest(String firstName, String lastName, String phone, String email,
                               Map<String, String> extras, long eventId) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.email = email;
        this.extras = extras;
        this.eventId = eventId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public long getEventId() {
        return eventId;
    }
}
