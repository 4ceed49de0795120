/*
 * Plain stand-in for Google Maps' GoogleMap (com.google.android.gms.maps). Google Maps needs a map
 * renderer and a device these machines lack; this is just enough for the app's code to run. It
 * draws no map: it keeps the camera and the markers of its MapView, camera moves take effect at
 * once, and a tap on the view goes to the marker drawn there or else to the map. Style, type,
 * padding and the my-location layer are not kept: nothing of them is drawn.
 */
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * The padding (pixels) the map leaves around its controls; the stand-in draws none.
     */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, getWidth(), getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.move.apply(this);
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    /**
     * No animation: the camera moves at once, as with moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * The stand-in shows no info windows, so the listener is not kept.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    void draw(Canvas canvas) {
        for (final Marker marker : markers) {
            marker.draw(canvas, getProjection());
        }
    }

    /**
     * A tap at the view's point: the topmost marker whose image is drawn there goes to the marker
     * click listener, and a tap elsewhere to the map click listener with the point on the map.
     */
    void tap(Point point) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (markers.get(i).getBounds(getProjection()).contains(point.x, point.y)) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(markers.get(i));
                }
                return;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(getProjection().fromScreenLocation(point));
        }
    }

    /**
     * The middle of the image of the marker with the title, in the view's pixels, or null.
     */
    Point findMarker(String title) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (title.equals(markers.get(i).getTitle())) {
                final Rect bounds = markers.get(i).getBounds(getProjection());
                return new Point(bounds.centerX(), bounds.centerY());
            }
        }
        return null;
    }

    int getWidth() {
        return view.getWidth();
    }

    int getHeight() {
        return view.getHeight();
    }
}
