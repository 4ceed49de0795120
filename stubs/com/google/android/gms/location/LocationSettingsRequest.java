/*
 * Plain stand-in for the fused location provider of Google Play services
 * (com.google.android.gms.location). Play services need a device these machines lack; this is
 * just enough for the app's code to run, on top of the platform LocationManager.
 */
package com.google.android.gms.location;

/**
 * The location requests whose needs the device settings should meet. The requests are not kept:
 * the settings check asks only whether a provider is on.
 */
public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
