package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.AttendeeEntity;
import com.allenex.eventicious.util.EntityMapper;

import io.reactivex.Completable;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.Collection;

/**
 * Speakers of an event's schedule. They are attendees of the SPEAKER role, so the attendee lists
 * show them too.
 */
final class SpeakerStore implements EventDatabase2.SpeakerDao {
    private final ReactiveEntityStore<Object> entityStore;

    SpeakerStore(ReactiveEntityStore<Object> entityStore) {
        this.entityStore = entityStore;
    }

    @Override
    public Completable deleteMissing(Collection<Long> speakerIds, long eventId, String locale) {
        return entityStore.delete(AttendeeEntity.class)
                .where(AttendeeEntity.EVENT_ID.eq(eventId))
                .and(AttendeeEntity.LOCALE.eq(locale))
                .and(AttendeeEntity.ROLE.eq(Attendee.Role.SPEAKER))
                .and(AttendeeEntity.ID.notIn(speakerIds))
                .get()
                .single()
                .ignoreElement();
    }

    /**
     * The speakers must be AttendeeEntity instances; stored ones are updated, new ones inserted.
     */
    @Override
    public Completable insertAll(Collection<Attendee> speakers) {
        return entityStore.upsert(EntityMapper.<AttendeeEntity>downcast(speakers)).ignoreElement();
    }
}
