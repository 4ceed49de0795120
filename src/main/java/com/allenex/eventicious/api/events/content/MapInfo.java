package com.allenex.eventicious.api.events.content;

/**
 * One map info entry of an event, read from JSON by Gson: a place of the venue and how to find
 * it.
 */
public final class MapInfo {

    private long id;
    private String title;
    private String description;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
