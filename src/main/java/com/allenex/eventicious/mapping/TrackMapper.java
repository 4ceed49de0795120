package com.allenex.eventicious.mapping;

import com.allenex.eventicious.db.entities.SessionLocation;
import com.allenex.eventicious.db.entities.Track;
import com.allenex.eventicious.db.entities.TrackEntity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the schedule's tracks into stored ones of an event and locale.
 */
public final class TrackMapper {

    private TrackMapper() {
    }

    /**
     * Keyed by track id. The schedule names no location of a track, so the locations are not
     * linked here; sessions link both.
     */
    public static Map<Long, Track> map(List<com.allenex.eventicious.api.events.content.Track> tracks,
                                       Collection<SessionLocation> locations,
                                       long eventId,
                                       String locale) {
        final Map<Long, Track> result = new LinkedHashMap<>(tracks.size());
        for (final com.allenex.eventicious.api.events.content.Track track : tracks) {
            final TrackEntity entity = new TrackEntity();
            entity.setId(track.getId());
            entity.setEventId(eventId);
            entity.setLocale(locale);
            entity.setTitle(track.getTitle());
            entity.setVisibilityFlag(Track.VisibilityFlag.SHOW_EVENTS);
            result.put(track.getId(), entity);
        }
        return result;
    }
}
