/*
 * Plain stand-in for the marker clustering of the Google Maps utility library
 * (com.google.maps.android.clustering). It works with the GoogleMap stand-in, which needs no map
 * renderer or device; this is just enough for the app's code to run.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the items, groups them into clusters and hands the clusters to the renderer. Items whose
 * points fall into the same 100 x 100 pixel square at the current zoom form one cluster. Set it as
 * the map's camera-idle, marker-click and info-window-click listener.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    private static final double CELL_SIZE = 100;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public ClusterRenderer<T> getRenderer() {
        return renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    public void clearItems() {
        items.clear();
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    /**
     * Groups the items for the current zoom and hands the clusters to the renderer.
     */
    public void cluster() {
        final double scale = 256 * Math.pow(2, map.getCameraPosition().zoom) / 360;
        final Map<List<Long>, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            final LatLng p = item.getPosition();
            final List<Long> cell = Arrays.asList(
                    (long) Math.floor(p.longitude * scale / CELL_SIZE),
                    (long) Math.floor(p.latitude * scale / CELL_SIZE));
            List<T> members = cells.get(cell);
            if (members == null) {
                members = new ArrayList<>();
                cells.put(cell, members);
            }
            members.add(item);
        }
        final Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (List<T> members : cells.values()) {
            clusters.add(new StaticCluster<>(members));
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    /**
     * Passes a tap on a marker of the default renderer to the cluster or item listener.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!(renderer instanceof DefaultClusterRenderer)) {
            return false;
        }
        final DefaultClusterRenderer<T> defaultRenderer = (DefaultClusterRenderer<T>) renderer;
        final Cluster<T> cluster = defaultRenderer.getCluster(marker);
        if (cluster != null) {
            return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        }
        final T item = defaultRenderer.getClusterItem(marker);
        return item != null && onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The stand-in map shows no info windows.
    }

    /**
     * A cluster of fixed items, placed at their mean position.
     */
    private static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {

        private final List<T> items;

        StaticCluster(List<T> items) {
            this.items = Collections.unmodifiableList(items);
        }

        @Override
        public LatLng getPosition() {
            double lat = 0;
            double lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            return new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
