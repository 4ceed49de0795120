/*
 * Drives the event map: it receives a GoogleMap from the view, wires a marker cluster manager to
 * it, and refills it from the data source while tracking one selected pin and the state of the
 * sliding info panel. Marker lists also pass through itemsRelay, where a scan positions the camera
 * and a second subscriber re-finds the selected pin by id after each update. Location work goes to
 * a DeviceLocationProvider built from the current activity, and permission and settings callbacks
 * must be forwarded to it. setMap must run before marker, click or camera handling does anything;
 * resetView drops the map, view and subscriptions.
 */
package com.allenex.eventicious.ui.map.global;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.allenex.eventicious.services.links.LinkOpener;
import com.allenex.eventicious.ui.UiServices;
import com.allenex.eventicious.ui.map.global.MapContract.MarkerDataSource.ClusterMarkerItem;
import com.allenex.openplant1.mercurydevelios.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.MaybeSource;

import java.util.Collections;
import java.util.List;

final class GlobalMapPresenter implements MapContract.Presenter {

    private final Context context;

    private final MapContract.MarkerDataSource model;

    private final MapContract.LocationProvider locationProvider;

    /**
     * Holds the subscriptions made in setMap and the location lookups made in collapsePanel; it is
     * cleared at each setMap and in resetView.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private MapContract.PinInfoView view;

    private GoogleMap map;

    private com.google.maps.android.clustering.ClusterManager<MapContract.MarkerDataSource.ClusterMarkerItem> clusterManager;

    /**
     * Only setPanelState changes this; isPanelCollapsed treats HIDDEN the same as COLLAPSED.
     */
    private SlidingUpPanelLayout.PanelState panelState = com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED;

    /**
     * Survives resetView, so a later setMap can highlight the same pin again; it is matched
     * against fresh items by getId.
     */
    private ClusterMarkerItem selectedItem;

    /**
     * The empty default is what lets the scan in setMap treat the first real marker list as new.
     */
    private final com.jakewharton.rxrelay2.BehaviorRelay<List<MapContract.MarkerDataSource.ClusterMarkerItem>> itemsRelay =
            com.jakewharton.rxrelay2.BehaviorRelay.createDefault(Collections.emptyList());

    GlobalMapPresenter(final Context context, final MapContract.MarkerDataSource model) {
        this.context = context;
        this.model = model;

        locationProvider = new DeviceLocationProvider(UiServices.get(context).getActivityService().getActivity());
    }

    @Override
    public void setPinInfoView(final MapContract.PinInfoView view) {
        this.view = view;
    }

    @Override
    public void resetView() {
        // selectedItem and panelState are kept, so a later setMap restores them.
        disposables.clear();

        view = null;
        map = null;
        clusterManager = null;
    }

    @Override
    public void setMap(final GoogleMap map) {
        this.map = map;

        // Clearing first removes markers left by an earlier setup before a new cluster manager is
        // made.
        this.map.clear();
        this.map.getUiSettings().setMapToolbarEnabled(false);
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.getUiSettings().setCompassEnabled(false);
        this.map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.google_maps_style));

        clusterManager = new com.google.maps.android.clustering.ClusterManager<>(context, map);

        final MarkerRenderer renderer = new MarkerRenderer(context, map, clusterManager);

        // The new renderer must know the selection before drawing, or a re-created map would lose
        // the highlight.
        if (selectedItem != null) {
            renderer.setSelectedItem(selectedItem);
        }

        clusterManager.setRenderer(renderer);
        // Returning true consumes the click, so the map's default marker handling does not also
        // run.
        clusterManager.setOnClusterClickListener((com.google.maps.android.clustering.ClusterManager.OnClusterClickListener<ClusterMarkerItem>) cluster -> {
            fitBounds(cluster);
            hidePinInfo();
            return true;
        });
        clusterManager.setOnClusterItemClickListener((com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener<ClusterMarkerItem>) item -> {
            selectPin(item);
            return true;
        });
        this.map.setOnMapClickListener((GoogleMap.OnMapClickListener) position -> {
            hidePinInfo();
        });

        // The cluster manager must receive these map events itself to recluster on camera moves
        // and route marker clicks to the listeners above.
        this.map.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) clusterManager);
        this.map.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) clusterManager);
        this.map.setOnInfoWindowClickListener((GoogleMap.OnInfoWindowClickListener) clusterManager);

        // The my-location layer is enabled only if both permissions are already granted; the
        // provider then starts its permission and settings chain.
        updateMyLocationEnabled();
        locationProvider.startLocationUpdates();

        // Clearing here drops subscriptions from an earlier setMap so the relays are not observed
        // twice.
        disposables.clear();
        disposables.add(model
                .observeMapType()
                .distinctUntilChanged()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(type -> {
                    this.map.setMapType(type);
                }));
        // previous is the last list seen, so the camera moves only when a non-empty list follows
        // an empty one. Example: [] then [A,B,C] fits A, B and C with 100 px padding; a following
        // [A] moves nothing; [] then [D] centers on D at zoom 14. On a repeat setMap the relay
        // replays its last list as scan's first value, so the camera is not refitted.
        disposables.add(itemsRelay
                .scan((io.reactivex.functions.BiFunction<List<ClusterMarkerItem>, List<ClusterMarkerItem>, List<ClusterMarkerItem>>) (previous, current) -> {
                    if (previous.isEmpty()) {
                        // fit bounds only for first list size > 1
                        if (current.size() > 1) {
                            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (final MapContract.MarkerDataSource.ClusterMarkerItem item : current) {
                                builder.include(item.getPosition());
                            }
                            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                        }
                        else if (!current.isEmpty()) {
                            // center maps and zoom enough to see marker when there is only one
                            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(current.get(0).getPosition(), 14));
                        }
                    }
                    return current;
                })
                .subscribe());
        // After every list it re-resolves the selection by id so the highlight and panel show the
        // new item object; if the id is gone, the panel is closed.
        disposables.add(itemsRelay
                .subscribe(items -> {
                    final ClusterMarkerItem item = findSelected(items);

                    if (item != null) {
                        highlightItem(item);

                        if (view != null) {
                            view.showPinInfo(item);
                        }
                    }
                    else if (view != null) {
                        view.closePinInfo();
                    }
                }));
        disposables.add(model
                .observeMarkers()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // cluster() is needed after addItems for the new markers to be drawn.
                    if (clusterManager != null) {
                        clusterManager.clearItems();
                        clusterManager.addItems(items);
                        clusterManager.cluster();
                    }

                    itemsRelay.accept(items);
                }));
    }

    /**
     * This opens the item's position and title through LinkOpener and leaves selectedItem
     * unchanged. Map highlighting goes through highlightItem.
     */
    @Override
    public void setSelectedItem(final MapContract.MarkerDataSource.ClusterMarkerItem item) {
        final LatLng position = item.getPosition();
        final String title = item.getTitle();

        LinkOpener.open(context, position, title);
    }

    @Override
    public void collapsePanel() {
        // Both permissions must be granted; otherwise the view, if attached, shows an error.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Each call adds a one-shot chain: a false settings check or an empty relay completes
            // without moving the camera, while a known fix animates to zoom 14. A failed settings
            // check may also open the system settings dialog.
            disposables.add(locationProvider
                    .observeLocationEnabled()
                    .filter((Predicate<Boolean>) enabled -> enabled)
                    .flatMap((Function<Boolean, MaybeSource<Location>>) enabled -> locationProvider.observeLocation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(location -> {
                        if (map != null) {
                            map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()),
                                    14));
                        }
                    }));
        }
        else if (view != null) {
            view.showError(R.string.map_error_permission);
        }
    }

    @Override
    public void setPanelState(final SlidingUpPanelLayout.PanelState state) {
        panelState = state;

        // Collapsing the panel also drops the selection and un-highlights its marker; other states
        // keep it.
        if (panelState == com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED) {
            clearSelection();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Forwarded first so the provider can resume its chain, then the my-location layer is
        // re-evaluated because permissions may have just changed.
        locationProvider.onActivityResult(requestCode, resultCode, data);

        updateMyLocationEnabled();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        locationProvider.onRequestPermissionsResult(requestCode, permissions, grantResults);

        updateMyLocationEnabled();
    }

    private void selectPin(final MapContract.MarkerDataSource.ClusterMarkerItem item) {
        highlightItem(item);

        if (map != null) {
            // With the panel open the camera aims at a shifted point rather than at the pin; see
            // computeOffsetTarget.
            if (isPanelCollapsed()) {
                map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(item.getPosition()));
            }
            else {
                map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(computeOffsetTarget(item, map)));
            }
        }

        if (view != null) {
            view.showPinInfo(item);
        }
    }

    private void fitBounds(final Cluster<ClusterMarkerItem> cluster) {
        if (map != null) {
            // Animates to the bounding box of every item in the tapped cluster with 100 px
            // padding.
            final LatLngBounds.Builder builder = LatLngBounds.builder();
            for (final ClusterItem item : cluster.getItems()) {
                builder.include(item.getPosition());
            }

            final LatLngBounds bounds = builder.build();

            map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
    }

    private void hidePinInfo() {
        if (view != null) {
            view.closePinInfo();
        }
    }

    private void updateMyLocationEnabled() {
        // Both location permissions must be granted; with either missing the call is skipped.
        if (map != null
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            map.setMyLocationEnabled(true);
        }
    }

    private boolean isPanelCollapsed() {
        return panelState == com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED || panelState == com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.HIDDEN;
    }

    /**
     * Returns null when nothing is selected or when the selected id is absent from the list.
     */
    private ClusterMarkerItem findSelected(final List<ClusterMarkerItem> items) {
        if (selectedItem == null) {
            return null;
        }

        for (final ClusterMarkerItem item : items) {
            if (item.getId() == selectedItem.getId()) {
                return item;
            }
        }

        return null;
    }

    /**
     * Does nothing before setMap, and then selectedItem is not updated either. Otherwise the
     * renderer learns the new selection, the previously selected marker is redrawn as normal
     * unless it has the same id, and the new marker is redrawn highlighted. A null marker is
     * skipped, leaving only the renderer state changed.
     */
    private void highlightItem(final ClusterMarkerItem item) {
        if (clusterManager != null) {
            final MarkerRenderer renderer = (MarkerRenderer) clusterManager.getRenderer();
            renderer.setSelectedItem(item);

            if (selectedItem != null) {
                if (selectedItem.getId() != item.getId()) {
                    final com.google.android.gms.maps.model.Marker marker = renderer.getMarker(selectedItem);

                    if (marker != null) {
                        renderer.updateMarker(marker, selectedItem, false);
                    }
                }
            }

            // Set before the lookup below so the highlighted redraw targets the new item.
            selectedItem = item;

            final com.google.android.gms.maps.model.Marker marker = renderer.getMarker(selectedItem);

            if (marker != null) {
                renderer.updateMarker(marker, selectedItem, true);
            }
        }
    }

    /**
     * Without a cluster manager nothing changes, so selectedItem survives until a map exists.
     */
    private void clearSelection() {
        if (clusterManager != null) {
            final MarkerRenderer renderer = (MarkerRenderer) clusterManager.getRenderer();
            renderer.clearSelectedItem();

            if (selectedItem != null) {
                final com.google.android.gms.maps.model.Marker marker = renderer.getMarker(selectedItem);

                if (marker != null) {
                    renderer.updateMarker(marker, selectedItem, false);
                }

                selectedItem = null;
            }
        }
    }

    // Moves the camera target so that a pin close to a screen edge is shifted inwards
    private LatLng computeOffsetTarget(final ClusterMarkerItem item, final GoogleMap map) {
        final int screenWidthPixels = context.getResources().getDisplayMetrics().widthPixels;
        final int screenHeightPixels = context.getResources().getDisplayMetrics().heightPixels;

        final com.google.android.gms.maps.Projection projection = map.getProjection();
        final Point itemPoint = projection.toScreenLocation(item.getPosition());

        int offsetYPixels = 0;
        int offsetXPixels = 0;
        // Fractions of the screen: a pin in the top 40% moves the target up by 15% of the height,
        // one in the bottom 30% moves it down. Example: height 2000 px, pin at y 600 gives 0.3, so
        // offsetYPixels is -300.
        if (itemPoint.y / (float) screenHeightPixels <= .4f) {
            offsetYPixels = (int) (-0.15f * screenHeightPixels);
        }
        else if (itemPoint.y / (float) screenHeightPixels >= .7f) {
            offsetYPixels = (int) (0.15f * screenHeightPixels);
        }

        // Same rule for width with 16% margins: width 1000 px, pin at x 900 gives 0.9, so
        // offsetXPixels is 150.
        if (itemPoint.x / (float) screenWidthPixels <= .16f) {
            offsetXPixels = (int) (-0.15f * screenWidthPixels);
        }
        else if (itemPoint.x / (float) screenWidthPixels >= .84f) {
            offsetXPixels = (int) (0.15f * screenWidthPixels);
        }

        final Point pointsActualOffset = new Point();
        // The offset is added to the current camera centre, not to the pin, before projecting
        // back; a pin in the middle band gives zero offset and the camera stays put.
        final Point mapCenterPoint = projection.toScreenLocation(
                map.getCameraPosition().target);
        pointsActualOffset.x = mapCenterPoint.x + offsetXPixels;
        pointsActualOffset.y = mapCenterPoint.y + offsetYPixels;

        return projection.fromScreenLocation(pointsActualOffset);
    }

}
