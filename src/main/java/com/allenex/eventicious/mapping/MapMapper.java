/*
 * Builds the stored map rows of one event from the server's map content. One row holds the event's
 * position and zoom with no locale. The other rows, a marker and one row for each info and each
 * indoor map, carry the locale as well. Every row gets the event id, so rows of different events
 * stay apart. The methods share no state and can be called in any order.
 */
package com.allenex.eventicious.mapping;

import com.allenex.eventicious.api.events.content.GlobalMap;
import com.allenex.eventicious.api.events.content.IndoorMap;
import com.allenex.eventicious.api.events.content.MapInfo;
import com.allenex.eventicious.db.entities.EventMap;
import com.allenex.eventicious.db.entities.EventMapRecord;
import com.allenex.eventicious.db.entities.IndoorMapEntry;
import com.allenex.eventicious.db.entities.IndoorMapRecord;
import com.allenex.eventicious.db.entities.MapEntity;
import com.allenex.eventicious.db.entities.MapInfoEntry;
import com.allenex.eventicious.db.entities.MapInfoRecord;
import com.allenex.eventicious.db.entities.MapMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns an event's maps from the server into stored ones.
 */
public final class MapMapper {

    private MapMapper() {
    }

    /**
     * Where the event is and how close the map opens, the same in every locale.
     */
    public static EventMap map(GlobalMap map, long eventId) {
        // No locale is set here, so one row serves every locale of the event.
        final EventMapRecord record = new EventMapRecord();
        record.setEventId(eventId);
        record.setLatitude(map.getLatitude());
        record.setLongitude(map.getLongitude());
        record.setZoom(map.getZoom());
        return record;
    }

    /**
     * The marker of the event's place, titled and described in the locale and in the map's colour.
     * It takes the event's id.
     */
    public static List<MapMarker> map(GlobalMap map, long eventId, String locale) {
        // The marker's id is the event id, so mapping the same event again in the same locale
        // yields the same id.
        final MapEntity marker = new MapEntity();
        marker.setId(eventId);
        marker.setEventId(eventId);
        marker.setLocale(locale);
        marker.setTitle(map.getTitle());
        marker.setDescription(map.getDescription());
        marker.setLatitude(map.getLatitude());
        marker.setLongitude(map.getLongitude());
        marker.setColor(map.getColor());
        // The list returned by singletonList can't be changed, so callers must copy it before
        // adding markers.
        return Collections.singletonList(marker);
    }

    /**
     * Each info becomes one record, in input order, under its own id; an empty list gives an empty
     * result.
     */
    public static List<MapInfoEntry> map(List<MapInfo> infos, long eventId, String locale) {
        final List<MapInfoEntry> result = new ArrayList<>(infos.size());
        for (final MapInfo info : infos) {
            final MapInfoRecord record = new MapInfoRecord();
            record.setInfoId(info.getId());
            record.setEventId(eventId);
            record.setLocale(locale);
            record.setTitle(info.getTitle());
            record.setDescription(info.getDescription());
            result.add(record);
        }
        return result;
    }

    /**
     * Each indoor map becomes one record in input order, with its image URL kept exactly as the
     * server gave it.
     */
    public static List<IndoorMapEntry> mapIndoor(List<IndoorMap> maps, long eventId, String locale) {
        final List<IndoorMapEntry> result = new ArrayList<>(maps.size());
        for (final IndoorMap map : maps) {
            final IndoorMapRecord record = new IndoorMapRecord();
            record.setMapId(map.getId());
            record.setEventId(eventId);
            record.setLocale(locale);
            record.setTitle(map.getTitle());
            record.setImageUrl(map.getImageUrl());
            result.add(record);
        }
        return result;
    }
}
