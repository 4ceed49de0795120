/*
 * Plain stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms.maps). Google Maps
 * needs a map renderer and a device these machines lack; this is just enough for the app's code
 * to run.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Keeps the zoom and moves the target.
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(map -> new CameraPosition(latLng, map.getCameraPosition().zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> new CameraPosition(latLng, zoom));
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit into the map view less the
     * padding (in pixels) on each side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            final double width = Math.max(1, map.getWidth() - 2 * padding);
            final double height = Math.max(1, map.getHeight() - 2 * padding);
            final double spanX = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-9);
            final double spanY = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-9);
            final double pixelsPerDegree = Math.min(width / spanX, height / spanY);
            final float zoom = (float) (Math.log(pixelsPerDegree * 360 / Projection.TILE_SIZE) / Math.log(2));
            return new CameraPosition(bounds.getCenter(), Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom)));
        });
    }
}
