/*
 * Plain stand-in for the marker clustering of the Google Maps utility library
 * (com.google.maps.android.clustering). It works with the GoogleMap stand-in, which needs no map
 * renderer or device; this is just enough for the app's code to run.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * One item that can be clustered on the map.
 */
public interface ClusterItem {

    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
