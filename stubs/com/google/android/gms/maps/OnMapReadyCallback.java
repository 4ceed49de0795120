/*
 * Plain stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps). Google Maps
 * needs a map renderer and a device these machines lack; this is just enough for the app's code
 * to run.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
