/*
 * Turns the current event's map settings and map markers into reactive streams for the global map
 * screen. Both streams take each emitted event's id and switchMap into the matching database
 * query, so a newly emitted event drops the previous event's query and only its results flow on.
 * Marker rows become immutable MarkerItemImpl values whose equality covers every displayed field,
 * which lets observeMarkers skip a list equal to the one before it.
 */
package com.allenex.eventicious.ui.map.global;

import com.google.android.gms.maps.model.LatLng;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.MapMarker;
import com.allenex.eventicious.services.app.AppProvider;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.icons.IconResolver;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

final class GlobalMarkerDataSource implements MapContract.MarkerDataSource {

    private final EventServices.EventManager eventSource;
    private final EventDatabase2.PhotoRepository database;
    private final AppProvider.AppStateSource appSettings;

    GlobalMarkerDataSource(EventServices.EventManager eventSource,
                           EventDatabase2.PhotoRepository database,
                           AppProvider.AppStateSource appSettings) {
        this.eventSource = eventSource;
        this.database = database;
        this.appSettings = appSettings;
    }

    @Override
    public Observable<Integer> observeMapType() {
        // Emits one map type id per settings result; e.g. a result with map type "satellite" gives
        // 2, while a missing or "roadmap" value gives 1.
        return eventSource.observeEvent().map(EventServices.EventData::getId)
                .switchMap(database::getMapSettings)
                .map(pinInfoResult -> toMapTypeId(pinInfoResult.getMapType()));
    }

    @Override
    public Observable<List<ClusterMarkerItem>> observeMarkers() {
        // The distinctUntilChanged at the end compares whole lists through List.equals and
        // MarkerItemImpl.equals, so a reload that yields the same markers in the same order is not
        // emitted again, while a reordered list is.
        return eventSource.observeEvent().map(EventServices.EventData::getId)
                .switchMap(database::getMapMarkers)
                .map(markers -> {
                    // Presized to the row count, since exactly one item is added per marker row.
                    final List<ClusterMarkerItem> clusterMarkers = new ArrayList<>(markers.size());
                    for (MapMarker marker : markers) {
                        // The icon resource comes from IconResolver, which is also given the star
                        // drawable, and the pin color is unwrapped to an int from the marker's
                        // color object.
                        clusterMarkers.add(new MarkerItemImpl(marker.getId(),
                                marker.getTitle(), marker.getDescription(),
                                marker.getLatitude(), marker.getLongitude(),
                                IconResolver.getIconRes(marker.getIcon(), R.drawable.icon_star_16),
                                marker.getColor().getColor()));
                    }
                    return clusterMarkers;
                })
                .distinctUntilChanged();
    }

    // 1 is the normal map type, 2 the satellite one
    private int toMapTypeId(String mapType) {
        // A null type returns here before the switch, which would throw on a null string.
        if(mapType == null) {
            return 1;
        }
        switch (mapType) {
            case "satellite":
                return 2;
            // Unknown strings share the roadmap branch, so anything but "satellite" maps to 1.
            case "roadmap":
            default:
                return 1;
        }
    }

    /**
     * Immutable snapshot of one marker row as a cluster item; the position is built once from
     * latitude and longitude.
     */
    private static class MarkerItemImpl implements ClusterMarkerItem {

        private final long id;
        private final LatLng position;
        private final String title;
        private final String snippet;
        private final int iconRes;
        private final int color;

        private MarkerItemImpl(long id,
                               String title, String snippet,
                               double latitude, double longitude,
                               int iconRes,
                               int color) {
            this.id = id;
            this.title = title;
            this.snippet = snippet;
            this.iconRes = iconRes;
            this.color = color;
            this.position = new LatLng(latitude, longitude);
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getSnippet() {
            return snippet;
        }

        @Override
        public int getIconRes() {
            return iconRes;
        }

        @Override
        public int getColor() {
            return color;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MarkerItemImpl that = (MarkerItemImpl) o;
            // All six fields take part, so a change of icon or color alone makes two lists unequal
            // and lets the new list through distinctUntilChanged.
            return Objects.equals(id, that.id) &&
                    Objects.equals(title, that.title) &&
                    Objects.equals(snippet, that.snippet) &&
                    Objects.equals(position, that.position) &&
                    Objects.equals(iconRes, that.iconRes) &&
                    Objects.equals(color, that.color);
        }

        @Override
        public int hashCode() {
            // Hashes only a subset of the fields compared in equals, which keeps equal items at
            // equal hashes.
            return Objects.hash(id, title, snippet, position);
        }
    }

}
