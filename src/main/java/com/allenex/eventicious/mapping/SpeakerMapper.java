/*
 * Turns schedule speakers into attendee rows with the SPEAKER role for one event and locale. The
 * result is keyed by speaker id, so sessions can find their speakers.
 */
package com.allenex.eventicious.mapping;

import com.allenex.eventicious.api.events.content.Speaker;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.AttendeeEntity;
import com.allenex.eventicious.db.entities.SessionLocation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the schedule's speakers into stored attendees of the SPEAKER role.
 */
public final class SpeakerMapper {

    private SpeakerMapper() {
    }

    /**
     * Keyed by speaker id. The external id is the id as text, as attendees are deleted by it.
     */
    public static Map<Long, Attendee> map(List<Speaker> speakers,
                                          Collection<SessionLocation> locations,
                                          long eventId,
                                          String locale) {
        // The LinkedHashMap keeps schedule order. A repeated speaker id replaces the earlier entry
        // but keeps that entry's first position.
        final Map<Long, Attendee> result = new LinkedHashMap<>(speakers.size());
        for (final Speaker speaker : speakers) {
            final AttendeeEntity entity = new AttendeeEntity();
            entity.setId(speaker.getId());
            entity.setEventId(eventId);
            entity.setLocale(locale);
            // Speaker 17 gets the external id "17".
            entity.setExternalId(String.valueOf(speaker.getId()));
            entity.setRole(Attendee.Role.SPEAKER);
            entity.setFirstName(speaker.getFirstName());
            entity.setLastName(speaker.getLastName());
            entity.setCompany(speaker.getCompany());
            entity.setPosition(speaker.getPosition());
            entity.setPhotoUrl(speaker.getPhotoUrl());
            result.put(speaker.getId(), entity);
        }
        return result;
    }
}
