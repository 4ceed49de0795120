package com.allenex.eventicious.api.events.content;

/**
 * A survey of an event, read from JSON by Gson. A hidden survey is one to remove locally.
 */
public final class Survey {

    private String id;

    private long eventId;

    private boolean hidden;

    public String getId() {
        return id;
    }

    public long getEventId() {
        return eventId;
    }

    public boolean isHidden() {
        return hidden;
    }
}
