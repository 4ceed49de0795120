package com.allenex.eventicious.api.events.content;

/**
 * An attendee of an event as the data store keeps it, read from JSON by Gson. status is
 * "registered" once the attendee may be shown to others.
 */
public final class AttendeeRecord {

    private long id;
    private String firstName;
    private String lastName;
    private String company;
    private String position;
    private String email;
    private String photoUrl;
    private String status;

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }

    public String getEmail() {
        return email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getStatus() {
        return status;
    }
}
