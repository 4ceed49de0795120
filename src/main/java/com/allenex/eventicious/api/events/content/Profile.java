package com.allenex.eventicious.api.events.content;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * The profile of the signed-in user in an event, read from JSON by Gson: the attendee the token
 * belongs to.
 */
public final class Profile {

    private long id;
    private String firstName;
    private String lastName;
    private String company;
    private String position;
    private String email;
    private String phone;
    private String photoUrl;

    @SerializedName("acl")
    private List<Long> groups;

    /**
     * The attendee's id.
     */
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

    public String getPhone() {
        return phone;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Ids of the attendee groups the user belongs to; empty when the JSON has none.
     */
    public List<Long> getGroups() {
        return groups != null ? groups : Collections.emptyList();
    }
}
