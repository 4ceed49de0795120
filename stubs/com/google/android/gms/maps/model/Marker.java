/*
 * Plain stand-in for Google Maps' Marker (com.google.android.gms.maps.model). Google Maps needs a
 * map renderer and a device these machines lack; this is just enough for the app's code to run.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.Collection;

/**
 * A marker placed on a map stand-in; it holds its options and leaves the map's marker list when
 * removed.
 */
public final class Marker {

    private final Collection<Marker> owner;
    private final LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;

    /**
     * Made by the map stand-in, which passes the list that keeps its markers.
     */
    public Marker(Collection<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    /**
     * Draws the image with its anchor at the marker's place on the map.
     */
    public void draw(Canvas canvas, Projection projection) {
        if (icon != null) {
            final Point point = projection.toScreenLocation(position);
            canvas.drawBitmap(icon.bitmap, point.x - anchorU * icon.bitmap.getWidth(),
                    point.y - anchorV * icon.bitmap.getHeight(), null);
        }
    }

    public void remove() {
        owner.remove(this);
    }
}
