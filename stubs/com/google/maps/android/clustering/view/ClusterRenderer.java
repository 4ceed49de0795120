/*
 * Plain stand-in for the marker clustering of the Google Maps utility library
 * (com.google.maps.android.clustering). It works with the GoogleMap stand-in, which needs no map
 * renderer or device; this is just enough for the app's code to run.
 */
package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

/**
 * Shows clusters on the map; ClusterManager hands it each new set of clusters.
 */
public interface ClusterRenderer<T extends ClusterItem> {

    void onClustersChanged(Set<? extends Cluster<T>> clusters);
}
