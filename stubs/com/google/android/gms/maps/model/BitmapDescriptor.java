/*
 * Plain stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model). Google Maps
 * needs a map renderer and a device these machines lack; this is just enough for the app's code
 * to run.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image; here it simply holds the bitmap.
 */
public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
