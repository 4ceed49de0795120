/*
 * Plain stand-in for Google Maps' MapStyleOptions (com.google.android.gms.maps.model). Google Maps
 * needs a map renderer and a device these machines lack; this is just enough for the app's code
 * to run.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * A map style. The stand-in map draws no map, so the style's JSON is not kept.
 */
public final class MapStyleOptions {

    private MapStyleOptions() {
    }

    /**
     * Opens the raw resource of the style JSON, which must exist.
     */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) throws Resources.NotFoundException {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            return new MapStyleOptions();
        } catch (IOException e) {
            throw new Resources.NotFoundException("Failed to read resource " + resourceId + ": " + e);
        }
    }
}
