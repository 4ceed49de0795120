/*
 * Draws each clustered map item as a bitmap rendered from a MarkerView in place of the default
 * marker icon. Both onBeforeClusterItemRendered and updateMarker build a fresh view, set its
 * selected state, render it offscreen and then read its anchor, which depends on the laid out
 * height. The stored selected item only affects markers the base renderer creates afterwards;
 * updateMarker takes its selection flag from the caller.
 */
package com.allenex.eventicious.ui.map.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.model.MarkerOptions;

final class MarkerRenderer extends com.google.maps.android.clustering.view.DefaultClusterRenderer<MapContract.MarkerDataSource.ClusterMarkerItem> {
    private final Context context;
    private MapContract.MarkerDataSource.ClusterMarkerItem selectedItem;

    MarkerRenderer(Context context, com.google.android.gms.maps.GoogleMap map,
                   com.google.maps.android.clustering.ClusterManager<MapContract.MarkerDataSource.ClusterMarkerItem> clusterManager) {
        super(context, map, clusterManager);
        setMinClusterSize(1);
        this.context = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(MapContract.MarkerDataSource.ClusterMarkerItem item, MarkerOptions markerOptions) {
        final MarkerView markerView = createMarkerView(item);

        // With no stored selection the view keeps its default unselected look; otherwise only the
        // item whose id matches is drawn selected.
        if (selectedItem != null) {
            markerView.setSelected(selectedItem.getId() == item.getId());
        }

        final Bitmap bitmap = renderToBitmap(markerView);
        // Read after renderToBitmap because the anchor is divided by the view height, which is
        // only set once the view has been laid out.
        final PointF anchor = markerView.getAnchorPoint();

        markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));
        markerOptions.anchor(anchor.x, anchor.y);
    }

    /**
     * Redraws a marker already on the map in place; markers the base renderer builds later use the
     * stored selection instead, so the two differ unless both are updated.
     */
    void updateMarker(com.google.android.gms.maps.model.Marker marker, MapContract.MarkerDataSource.ClusterMarkerItem item,
                      boolean isSelected) {
        final MarkerView markerView = createMarkerView(item);
        markerView.setSelected(isSelected);

        final Bitmap bitmap = renderToBitmap(markerView);
        final PointF anchor = markerView.getAnchorPoint();

        marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));
        marker.setAnchor(anchor.x, anchor.y);
    }

    void setSelectedItem(MapContract.MarkerDataSource.ClusterMarkerItem item) {
        this.selectedItem = item;
    }

    void clearSelectedItem() {
        selectedItem = null;
    }

    private MarkerView createMarkerView(MapContract.MarkerDataSource.ClusterMarkerItem item) {
        MarkerView markerView = new MarkerView(context);
        markerView.setTitle(item.getTitle());
        markerView.setPinColor(item.getColor());
        markerView.setPinIcon(ContextCompat.getDrawable(context, item.getIconRes()));
        return markerView;
    }

    private Bitmap renderToBitmap(MarkerView markerView) {
        // An UNSPECIFIED spec lets the view pick its own size in onMeasure, and layout then sets
        // the width and height that onDraw and getAnchorPoint use; the bitmap is cleared to
        // transparent so only the pin and title show.
        int viewSizeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        markerView.measure(viewSizeMeasureSpec, viewSizeMeasureSpec);
        int width = markerView.getMeasuredWidth();
        int height = markerView.getMeasuredHeight();
        markerView.layout(0, 0, width, height);
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        returnedBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(returnedBitmap);
        markerView.draw(canvas);
        return returnedBitmap;
    }

}
