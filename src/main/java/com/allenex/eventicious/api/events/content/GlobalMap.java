package com.allenex.eventicious.api.events.content;

import com.allenex.eventicious.Color;

/**
 * The global map of an event, read from JSON by Gson: the place on a world map the event is at,
 * what its marker there says of it, and the marker's colour.
 */
public final class GlobalMap {

    private String title;
    private String description;
    private double latitude;
    private double longitude;
    private float zoom;
    private Color color;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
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
