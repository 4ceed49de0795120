/*
 * Plain stand-in for the fused location provider of Google Play services
 * (com.google.android.gms.location). Play services need a device these machines lack; this is
 * just enough for the app's code to run, on top of the platform LocationManager.
 */
package com.google.android.gms.location;

/**
 * How often location updates are wanted, in milliseconds. The fastest interval and the priority
 * are not kept: the platform's provider gives updates at the interval.
 */
public final class LocationRequest {

    private long interval = 3600000L;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
