/*
 * Wraps one attendee load as a Single identified by event, locale and cached entry. The chain
 * reads the stored event and falls back to EventEntity2.MAPPER when none is stored. It calls the
 * server only when UpdateChecker finds the stored event newer than cachedEntry, and otherwise
 * emits a ProfileDataSource with null records. The chain runs on the io scheduler.
 */
package com.allenex.eventicious.services.sync;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.api.events.content.AttendeeRecord;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventEntity2;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Fetches the event's attendees from the data store whenever the stored event passes the update
 * check against cachedEntry, as the other content loads do.
 */
final class AttendeesObservable extends ReloadableObservable<AttendeesObservable.ProfileDataSource> {
    private final long eventId;
    private final String locale;
    private final EventEntity2 cachedEntry;
    private final Single<ProfileDataSource> observable;

    private AttendeesObservable(BundleApi.EventApi api,
                                EventDatabase2.PhotoRepository eventDb,
                                long eventId,
                                String locale,
                                EventEntity2 cachedEntry) {
        this.eventId = eventId;
        this.locale = locale;
        this.cachedEntry = cachedEntry;
        // Example: if isNewer returns false, the filter empties the chain, no request is made, and
        // toSingle emits ProfileDataSource(eventId, locale, null).
        this.observable = eventDb.observeEvent(eventId, locale)
                .defaultIfEmpty(EventEntity2.MAPPER)
                .filter(stored -> UpdateChecker.isNewer(stored, cachedEntry))
                .flatMap(stored -> api.getAttendees(eventId).toMaybe())
                .map(attendees -> new ProfileDataSource(eventId, locale, attendees))
                .toSingle(new ProfileDataSource(eventId, locale, null))
                .subscribeOn(Schedulers.io());
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super ProfileDataSource> observer) {
        // Each subscriber gets the chain built at construction, so the constructor arguments fix
        // what every subscription loads.
        observable.subscribe(observer);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final AttendeesObservable that = (AttendeesObservable) o;
        // Loads are equal when event id, locale and cached entry match; api and eventDb are not
        // compared.
        return eventId == that.eventId &&
                Objects.equals(locale, that.locale) &&
                Objects.equals(cachedEntry, that.cachedEntry);
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventId, locale, cachedEntry);
    }

    static AttendeesObservable create(BundleApi.EventApi api,
                                      EventDatabase2.PhotoRepository eventDb,
                                      long eventId,
                                      String locale,
                                      EventEntity2 cachedEntry) {
        return new AttendeesObservable(api, eventDb, eventId, locale, cachedEntry);
    }

    /**
     * The event's attendees on the server, by id, and their ids in the data store's order, for
     * the event and locale of the update. With null records, as when the event is up to date,
     * ContentLoaders writes no attendees.
     */
    static final class ProfileDataSource implements LoadResult {
        final long eventId;
        final String locale;
        final List<Long> attendeeIds;
        final Map<Long, AttendeeRecord> records;

        ProfileDataSource(long eventId, String locale, List<AttendeeRecord> attendees) {
            this.eventId = eventId;
            this.locale = locale;
            // Null attendees leave both ids and records null, which marks the no-update case apart
            // from an empty server list, which gives empty ones.
            if (attendees == null) {
                attendeeIds = null;
                records = null;
                return;
            }
            attendeeIds = new ArrayList<>(attendees.size());
            records = new HashMap<>(attendees.size());
            // The list keeps the input order and any repeated id, while the map keeps only the
            // last record of an id; for ids 3, 5, 3 the list is [3, 5, 3] and the map has two
            // entries.
            for (final AttendeeRecord attendee : attendees) {
                attendeeIds.add(attendee.getId());
                records.put(attendee.getId(), attendee);
            }
        }
    }
}
