package com.allenex.eventicious.api.events.content;

import java.util.List;

/**
 * The schedule of an event, read from JSON by Gson.
 */
public final class ScheduleData {

    private List<Session> sessions;

    private List<Location> locations;

    private List<Track> tracks;

    private List<Speaker> speakers;

    private List<Advertisement> advertisements;

    public List<Session> getSessions() {
        return sessions;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public List<Speaker> getSpeakers() {
        return speakers;
    }

    public List<Advertisement> getAdvertisements() {
        return advertisements;
    }
}
