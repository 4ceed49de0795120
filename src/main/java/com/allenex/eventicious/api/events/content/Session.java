package com.allenex.eventicious.api.events.content;

import java.util.List;

/**
 * A session of the schedule, read from JSON by Gson.
 */
public final class Session {

    private long id;

    private List<Long> attendeeIds;

    public long getId() {
        return id;
    }

    public List<Long> getAttendeeIds() {
        return attendeeIds;
    }
}
