package com.allenex.eventicious.api.events.content;

/**
 * The global map of an event, read from JSON by Gson: the place on a world map the event is at.
 */
public final class GlobalMap {

    private String title;
    private double latitude;
    private double longitude;
    private float zoom;

    public String getTitle() {
        return title;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getZoom() {
        return zoom;
    }
}
