package com.allenex.eventicious.api.user;

/**
 * Response holder with no setters. Unset fields read as null.
 */
public final class QuickstartInfo {

    private String firstName;

    private String lastName;

    private String photoUrl;

    private String company;

    private String position;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }
}
