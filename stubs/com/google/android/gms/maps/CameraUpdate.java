/*
 * Plain stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps). Google Maps needs a
 * map renderer and a device these machines lack; this is just enough for the app's code to run.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, worked out against the map it is applied to. Made by CameraUpdateFactory.
 */
public final class CameraUpdate {

    interface Move {
        CameraPosition apply(GoogleMap map);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
