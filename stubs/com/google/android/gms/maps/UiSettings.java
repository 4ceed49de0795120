/*
 * Plain stand-in for Google Maps' UiSettings (com.google.android.gms.maps). Google Maps needs a
 * map renderer and a device these machines lack; this is just enough for the app's code to run.
 * The stand-in map draws no controls, so the flags are not kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
