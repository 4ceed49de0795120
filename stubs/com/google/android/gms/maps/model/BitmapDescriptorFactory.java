/*
 * Plain stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms.maps.model).
 * Google Maps needs a map renderer and a device these machines lack; this is just enough for the
 * app's code to run.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
