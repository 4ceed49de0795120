package com.allenex.eventicious.api.events.content;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A session of the schedule, read from JSON by Gson.
 */
public final class Session {

    private long id;

    private String title;

    private Date startAt;

    private Date endAt;

    private long locationId;

    private Long trackId;

    private List<Long> speakerIds;

    private List<Long> attendeeIds;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Date getStartAt() {
        return startAt;
    }

    public Date getEndAt() {
        return endAt;
    }

    public long getLocationId() {
        return locationId;
    }

    /**
     * Null when the session belongs to no track.
     */
    public Long getTrackId() {
        return trackId;
    }

    /**
     * The attendees among getAttendeeIds who speak at the session.
     */
    public List<Long> getSpeakerIds() {
        return speakerIds != null ? speakerIds : Collections.emptyList();
    }

    /**
     * The attendees who take part, speakers among them.
     */
    public List<Long> getAttendeeIds() {
        return attendeeIds;
    }
}
