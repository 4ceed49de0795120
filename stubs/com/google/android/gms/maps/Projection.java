/*
 * Plain stand-in for Google Maps' Projection (com.google.android.gms.maps). Google Maps needs a
 * map renderer and a device these machines lack; this is just enough for the app's code to run.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Converts between map points and view pixels for the camera at the time it was taken. A plain
 * flat projection: the camera target sits at the view centre and one degree is 256 * 2^zoom / 360
 * pixels both ways.
 */
public final class Projection {

    static final double TILE_SIZE = 256;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        final double scale = scale();
        return new Point(
                (int) Math.round(width / 2.0 + (location.longitude - camera.target.longitude) * scale),
                (int) Math.round(height / 2.0 - (location.latitude - camera.target.latitude) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        final double scale = scale();
        return new LatLng(
                camera.target.latitude - (point.y - height / 2.0) / scale,
                camera.target.longitude + (point.x - width / 2.0) / scale);
    }

    private double scale() {
        return TILE_SIZE * Math.pow(2, camera.zoom) / 360;
    }
}
