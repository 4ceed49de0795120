/*
 * Plain stand-in for the fused location provider of Google Play services
 * (com.google.android.gms.location). Play services need a device these machines lack; this is
 * just enough for the app's code to run, on top of the platform LocationManager.
 */
package com.google.android.gms.location;

/**
 * How often and how precisely location updates are wanted; intervals in milliseconds.
 */
public final class LocationRequest {

    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private int priority = 102;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
