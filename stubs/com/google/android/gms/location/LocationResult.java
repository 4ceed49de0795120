/*
 * Plain stand-in for the fused location provider of Google Play services
 * (com.google.android.gms.location). Play services need a device these machines lack; this is
 * just enough for the app's code to run, on top of the platform LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * The locations of one update, oldest first.
 */
public final class LocationResult {

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    /**
     * The newest location, or null when there is none.
     */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
