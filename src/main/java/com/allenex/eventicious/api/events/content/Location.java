package com.allenex.eventicious.api.events.content;

/**
 * A session location of the schedule, read from JSON by Gson, with the image of its map where it
 * has one.
 */
public final class Location {

    private long id;
    private String title;
    private String mapUrl;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMapUrl() {
        return mapUrl;
    }
}
