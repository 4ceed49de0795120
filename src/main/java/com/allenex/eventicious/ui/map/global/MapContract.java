/*
 * Declares the contracts of the global map screen: a presenter driven by view lifecycle and
 * visibility, a source of clusterable markers and map type ids, a location provider, and the view
 * that shows or closes a selected pin's details or an error.
 */
package com.allenex.eventicious.ui.map.global;

import android.location.Location;

import com.allenex.eventicious.ui.common.lifecycle.ViewLifecycle;
import com.allenex.eventicious.ui.common.activity.ActivityService.ViewVisibility;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

interface MapContract {

    interface Presenter extends ViewLifecycle, ViewVisibility {

        void resetView();

        void setMap(com.google.android.gms.maps.GoogleMap map);

        void setSelectedItem(MarkerDataSource.ClusterMarkerItem item);

        void setPinInfoView(PinInfoView pinInfoView);

        void setPanelState(SlidingUpPanelLayout.PanelState state);

        void collapsePanel();
    }

    interface MarkerDataSource {

        /**
         * Items carry a numeric id, which the renderer compares to decide which marker is drawn as
         * selected, plus a drawable resource and an int color for the pin.
         */
        interface ClusterMarkerItem extends com.google.maps.android.clustering.ClusterItem {

            long getId();

            int getIconRes();

            int getColor();
        }

        Observable<List<ClusterMarkerItem>> observeMarkers();

        Observable<Integer> observeMapType();
    }

    interface LocationProvider extends ViewLifecycle, ViewVisibility {

        void startLocationUpdates();

        io.reactivex.Maybe<Location> observeLocation();

        Single<Boolean> observeLocationEnabled();

    }

    interface PinInfoView {

        void showPinInfo(MarkerDataSource.ClusterMarkerItem item);

        void closePinInfo();

        void showError(int errorStringRes);
    }

}
