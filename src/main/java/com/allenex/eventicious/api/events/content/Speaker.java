package com.allenex.eventicious.api.events.content;

/**
 * A speaker of the schedule, read from JSON by Gson.
 */
public final class Speaker {

    private long id;
    private String firstName;
    private String lastName;
    private String company;
    private String position;
    private String photoUrl;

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

    public String getPhotoUrl() {
        return photoUrl;
    }
}
