package com.allenex.eventicious.api.events.content;

/**
 * A survey of an event, read from JSON by Gson. A hidden survey is one to remove locally.
 */
public final class Survey {

    private String id;

    private long eventId;

    /**
     * The session the survey is about; null for a survey of the whole event. Kept in the JSON that
     * the survey store reads it from.
     */
    private Long sessionId;

    /**
     * The title the session's polls page lists the survey by, read from the same stored JSON.
     */
    private String title;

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
