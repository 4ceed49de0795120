/*
 * Plain stand-in for Google Maps' LatLng (com.google.android.gms.maps.model). Google Maps needs a
 * map renderer and a device these machines lack; this is just enough for the app's code to run.
 */
package com.google.android.gms.maps.model;

/**
 * A point on the earth in degrees. Equal when both coordinates are equal.
 */
public final class LatLng {

    public final double latitude;

    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLng)) return false;
        LatLng that = (LatLng) o;
        return Double.compare(latitude, that.latitude) == 0 && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }
}
