/*
 * Plain stand-in for the fused location provider of Google Play services
 * (com.google.android.gms.location). Play services need a device these machines lack; this is
 * just enough for the app's code to run, on top of the platform LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
