/*
 * Plain stand-in for Google Maps' MapView (com.google.android.gms.maps). Google Maps needs a map
 * renderer and a device these machines lack; this is just enough for the app's code to run. It is
 * a plain FrameLayout that draws no map, only the markers' images where its camera puts them, and
 * hands its GoogleMap stand-in, which keeps the markers, to OnMapReadyCallback. A tap on it goes to
 * the marker drawn there, or else to the map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        map.draw(canvas);
    }

    /**
     * A finger's tap, up close to where it went down, goes to the map at that point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            map.tap(new Point(Math.round(event.getX()), Math.round(event.getY())));
        }
        return true;
    }

    /**
     * Where the marker with the title is drawn (the middle of its image, in this view's pixels),
     * or null; the phone driver and the tests tap a marker there.
     */
    public Point findMarker(String title) {
        return map.findMarker(title);
    }

    /**
     * Hands the map over later on the main thread, as the real view does once its map is loaded.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    // The lifecycle calls the host must forward; the stand-in has nothing to start or stop.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
