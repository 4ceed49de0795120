package com.allenex.eventicious.mapping;

import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.SessionEntity;
import com.allenex.eventicious.db.entities.SessionLocation;
import com.allenex.eventicious.db.entities.SpeakerEntity;
import com.allenex.eventicious.db.entities.Track;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

/**
 * Turns a session of the schedule into a stored one, linked to its location, track and speakers.
 */
public final class SessionMapper {

    private SessionMapper() {
    }

    /**
     * The attendees the session names as speakers become its speakers. A speaker link's id
     * holds the session id in its upper and the attendee id in its lower 32 bits, so a sync that
     * stores the session again replaces its links.
     */
    public static com.allenex.eventicious.db.entities.Session map(com.allenex.eventicious.api.events.content.Session session,
                                                                 Collection<Attendee> attendees,
                                                                 Collection<SessionLocation> locations,
                                                                 Collection<Track> tracks,
                                                                 long eventId,
                                                                 String locale) {
        final SessionEntity entity = new SessionEntity();
        entity.setId(session.getId());
        entity.setEventId(eventId);
        entity.setLocale(locale);
        entity.setExternalId(String.valueOf(session.getId()));
        entity.setTitle(session.getTitle());
        entity.setDate(session.getStartAt());
        entity.setEndDate(session.getEndAt());
        entity.setType(com.allenex.eventicious.db.entities.Session.SessionType.SESSION);
        // The schedule gives no settings of its own for a session: null lets the event's apply.
        entity.setAdvancedSettings(null);
        entity.setComponentIds(Collections.emptyList());

        for (final SessionLocation location : locations) {
            if (location.getId() == session.getLocationId()) {
                entity.getLocations().add(location);
            }
        }

        for (final Track track : tracks) {
            if (Objects.equals(track.getId(), session.getTrackId())) {
                entity.getTracks().add(track);
            }
        }

        for (final Attendee attendee : attendees) {
            if (session.getSpeakerIds().contains(attendee.getId())) {
                final SpeakerEntity speaker = new SpeakerEntity();
                speaker.setId(session.getId() << 32 | (attendee.getId() & 0xFFFFFFFFL));
                speaker.setEventId(eventId);
                speaker.setLocale(locale);
                speaker.setSession(entity);
                speaker.setAttendee(attendee);
                entity.getSpeakers().add(speaker);
            }
        }

        return entity;
    }
}
