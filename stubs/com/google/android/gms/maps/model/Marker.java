/*
 * Plain stand-in for Google Maps' Marker (com.google.android.gms.maps.model). Google Maps needs a
 * map renderer and a device these machines lack; this is just enough for the app's code to run.
 */
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.Projection;

import java.util.Collection;

/**
 * A marker placed on a map stand-in; it holds its options and leaves the map's marker list when
 * removed. A tap within its drawn image hits it.
 */
public final class Marker {

    private final Collection<Marker> owner;
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;

    /**
     * Made by the map stand-in, which passes the list that keeps its markers.
     */
    public Marker(Collection<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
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

    public String getTitle() {
        return title;
    }

    /**
     * Draws the image with its anchor at the marker's place on the map.
     */
    public void draw(Canvas canvas, Projection projection) {
        if (icon != null) {
            final Rect bounds = getBounds(projection);
            canvas.drawBitmap(icon.bitmap, bounds.left, bounds.top, null);
        }
    }

    /**
     * Where the image is drawn, in the map view's pixels; empty without an image.
     */
    public Rect getBounds(Projection projection) {
        if (icon == null) {
            return new Rect();
        }
        final Point point = projection.toScreenLocation(position);
        final int left = Math.round(point.x - anchorU * icon.bitmap.getWidth());
        final int top = Math.round(point.y - anchorV * icon.bitmap.getHeight());
        return new Rect(left, top, left + icon.bitmap.getWidth(), top + icon.bitmap.getHeight());
    }

    public void remove() {
        owner.remove(this);
    }
}
