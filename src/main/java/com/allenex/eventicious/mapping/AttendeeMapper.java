package com.allenex.eventicious.mapping;

import com.allenex.eventicious.api.events.content.AttendeeRecord;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.AttendeeEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Turns attendees from the data store into stored attendees of an event and locale. Only
 * registered attendees are shown; one still awaiting approval is removed from the device.
 */
public final class AttendeeMapper {

    private AttendeeMapper() {
    }

    /**
     * Maps the records of the given ids; an id without a record is skipped.
     */
    public static Result map(long eventId, String locale, Map<Long, AttendeeRecord> records, List<Long> ids) {
        final List<Attendee> attendees = new ArrayList<>(ids.size());
        final List<String> toDelete = new ArrayList<>();
        for (final Long id : ids) {
            final AttendeeRecord record = records.get(id);
            if (record == null) {
                continue;
            }
            if (!"registered".equals(record.getStatus())) {
                toDelete.add(String.valueOf(id));
                continue;
            }
            final AttendeeEntity entity = new AttendeeEntity();
            entity.setId(id);
            entity.setEventId(eventId);
            entity.setLocale(locale);
            entity.setExternalId(String.valueOf(id));
            entity.setRole(Attendee.Role.ATTENDEE);
            entity.setFirstName(record.getFirstName());
            entity.setLastName(record.getLastName());
            entity.setCompany(record.getCompany());
            entity.setPosition(record.getPosition());
            entity.setEmail(record.getEmail());
            entity.setPhotoUrl(record.getPhotoUrl());
            attendees.add(entity);
        }
        return new Result(attendees, toDelete);
    }

    /**
     * The mapped attendees, which are also the ones to insert, and the external ids to delete.
     */
    public static final class Result {
        private final List<Attendee> attendees;
        private final List<String> toDelete;

        Result(List<Attendee> attendees, List<String> toDelete) {
            this.attendees = attendees;
            this.toDelete = toDelete;
        }

        public List<Attendee> getAttendees() {
            return Collections.unmodifiableList(attendees);
        }

        public List<Attendee> getToInsert() {
            return attendees;
        }

        public List<String> getToDelete() {
            return toDelete;
        }
    }
}
