package com.allenex.eventicious.api.events.content;

/**
 * A session location of the schedule, read from JSON by Gson.
 */
public final class Location {

    private long id;
    private String title;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
