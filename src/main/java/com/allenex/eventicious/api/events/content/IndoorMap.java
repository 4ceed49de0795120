package com.allenex.eventicious.api.events.content;

/**
 * One indoor map of an event, read from JSON by Gson: a floor plan image.
 */
public final class IndoorMap {

    private long id;
    private String title;
    private String imageUrl;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
