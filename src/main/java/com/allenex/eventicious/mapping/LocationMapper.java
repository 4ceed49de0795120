package com.allenex.eventicious.mapping;

import com.allenex.eventicious.api.events.content.Location;
import com.allenex.eventicious.db.entities.LocationEntity;
import com.allenex.eventicious.db.entities.PhotoEntity;
import com.allenex.eventicious.db.entities.PhotoRecord;
import com.allenex.eventicious.db.entities.SessionLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the schedule's locations into stored ones of an event and locale.
 */
public final class LocationMapper {

    private LocationMapper() {
    }

    /**
     * Keyed by location id, in schedule order; that order is also each location's sort order.
     */
    public static Map<Long, SessionLocation> map(List<Location> locations, long eventId, String locale) {
        final Map<Long, SessionLocation> result = new LinkedHashMap<>(locations.size());
        long order = 0;
        for (final Location location : locations) {
            final LocationEntity entity = new LocationEntity();
            entity.setId(location.getId());
            entity.setEventId(eventId);
            entity.setLocale(locale);
            entity.setName(location.getTitle());
            entity.setOrder(order++);
            entity.setMapUrl(location.getMapUrl());
            result.put(location.getId(), entity);
        }
        return result;
    }

    /**
     * The maps of the locations that have one, as the event's photos of the locations' ids.
     */
    public static List<PhotoEntity> mapPhotos(List<Location> locations, long eventId, String locale) {
        final List<PhotoEntity> result = new ArrayList<>();
        for (final Location location : locations) {
            if (location.getMapUrl() != null) {
                final PhotoRecord photo = new PhotoRecord();
                photo.setId(location.getId());
                photo.setEventId(eventId);
                photo.setLocale(locale);
                photo.setUrl(location.getMapUrl());
                result.add(photo);
            }
        }
        return result;
    }
}
