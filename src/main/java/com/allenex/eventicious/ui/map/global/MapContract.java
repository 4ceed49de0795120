package com.allenex.eventicious.ui.map.global;

import android.location.Location;

import com.allenex.eventicious.ui.common.mvp.BaseContract.ViewLifecycle;
import com.allenex.eventicious.ui.common.mvp.BaseContract.ViewVisibility;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.reactivex.l;
import io.reactivex.s;

import java.util.List;

/**
 * Contracts for the global map screen: the view, the marker source, the location provider and the
 * pin info panel.
 */
interface MapContract {

    interface MapView2 extends ViewLifecycle, ViewVisibility {

        void resetView();

        void setMap(com.google.android.gms.maps.c map);

        void setSelectedItem(MarkerDataSource.ClusterMarkerItem item);

        void setPinInfoView(PinInfoView pinInfoView);

        void setPanelState(SlidingUpPanelLayout.PanelState state);

        void collapsePanel();
    }

    /**
     * The renderer matches marker items by getId() when applying selection.
     */
    interface MarkerDataSource {

        interface ClusterMarkerItem extends com.google.maps.android.a.b_2 {

            long getId();

            int getIconRes();

            int getColor();
        }

        l<List<ClusterMarkerItem>> observeMarkers();

        /**
         * Emits map-type ids; GlobalMarkerDataSource yields only 1 or 2.
         */
        l<Integer> observeMapType();
    }

    interface LocationProvider extends ViewLifecycle, ViewVisibility {

        void startLocationUpdates();

        io.reactivex.i<Location> observeLocation();

        s<Boolean> observeLocationEnabled();

    }

    interface PinInfoView {

        void showPinInfo(MarkerDataSource.ClusterMarkerItem item);

        void closePinInfo();

        /**
         * Takes a string resource id, not text.
         */
        void showError(int errorStringRes);
    }

}
