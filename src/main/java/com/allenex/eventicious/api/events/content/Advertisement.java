package com.allenex.eventicious.api.events.content;

/**
 * An advertisement of the schedule, read from JSON by Gson. Either URL may be null.
 */
public final class Advertisement {

    private long id;

    private String imageUrl;

    private String iconUrl;

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
