package com.allenex.eventicious.api.events.content;

import com.allenex.eventicious.Color;

/**
 * The global map of an event, read from JSON by Gson: the place on a world map the event is at,
 * and the colour of its marker there.
 */
public final class GlobalMap {

    private String title;
    private double latitude;
    private double longitude;
    private float zoom;
    private Color color;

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

    public Color getColor() {
        return color;
    }
}
