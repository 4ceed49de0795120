/*
 * Turns the results gathered by earlier load steps into a list of deferred database writes for one
 * event and locale. createLoaders picks out the profile, schedule, global map, map-info and
 * indoor-map holders. For each holder that carries data, it adds Completables that map the API
 * objects inside fromCallable, then delete old rows and insert the new ones. Some loaders share
 * mutable collections: attendee loaders fill the attendee list, the location loader fills the
 * location map and the track loader fills the track map, while later loaders read them. So the
 * list has to be subscribed one loader after another, in its order. Nothing runs until a loader is
 * subscribed.
 */
package com.allenex.eventicious.services.sync;

import com.allenex.eventicious.api.events.content.GlobalMap;
import com.allenex.eventicious.api.events.content.IndoorMap;
import com.allenex.eventicious.api.events.content.MapInfo;
import com.allenex.eventicious.api.events.content.ScheduleData;
import com.allenex.eventicious.api.events.content.Session;
import com.allenex.eventicious.db.DatabaseComponent;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.SessionLocation;
import com.allenex.eventicious.db.entities.Track;
import com.allenex.eventicious.mapping.AdvertisementMapper;
import com.allenex.eventicious.mapping.AttendeeMapper;
import com.allenex.eventicious.mapping.LocationMapper;
import com.allenex.eventicious.mapping.MapMapper;
import com.allenex.eventicious.mapping.SessionMapper;
import com.allenex.eventicious.mapping.SpeakerMapper;
import com.allenex.eventicious.mapping.TrackMapper;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.ListUtils;

final class ContentLoaders {

    static List<Completable> createLoaders(DatabaseComponent db, LoadParams loadParams) {
        // A holder stays null when no result of its type was loaded, and the matching section
        // below then adds no loader.
        AttendeesObservable.ProfileDataSource profile = null;
        ScheduleAdvertisementLoader.ScheduleHolder schedule = null;
        MapSettingsObservable.MapHolder map = null;
        MapInfoObservable.MapInfoHolder mapInfos = null;
        IndoorMapObservable.IndoorMapHolder indoorMaps = null;

        // There is no break, so when several results share a type the last one in the list is
        // used.
        for (final LoadResult result : loadParams.results) {
            if (result instanceof AttendeesObservable.ProfileDataSource) {
                profile = (AttendeesObservable.ProfileDataSource) result;
            }

            if (result instanceof ScheduleAdvertisementLoader.ScheduleHolder) {
                schedule = (ScheduleAdvertisementLoader.ScheduleHolder) result;
            }

            if (result instanceof MapInfoObservable.MapInfoHolder) {
                mapInfos = (MapInfoObservable.MapInfoHolder) result;
            }

            if (result instanceof MapSettingsObservable.MapHolder) {
                map = (MapSettingsObservable.MapHolder) result;
            }

            if (result instanceof IndoorMapObservable.IndoorMapHolder) {
                indoorMaps = (IndoorMapObservable.IndoorMapHolder) result;
            }
        }

        final List<Completable> loaders = new ArrayList<>();

        final List<Attendee> attendees = new ArrayList<>();

        // Ids are split into chunks of 500, one loader per chunk; for example 1,203 ids give three
        // loaders with 500, 500 and 203 ids.
        if (profile != null && profile.attendeeIds != null) {
            // Copied into a final local because profile is reassigned in the loop above and so
            // cannot be captured by the lambda.
            final AttendeesObservable.ProfileDataSource data = profile;
            for (final List<Long> attendeesIds : ListUtils.partition(profile.attendeeIds, 500)) {
                // doOnSuccess runs before the filter, so every mapped attendee reaches the shared
                // list even when the chunk has nothing to write; the filter only skips the
                // database step when both the insert and delete lists are empty, and concatArray
                // inserts before it deletes.
                loaders.add(Single.fromCallable(() -> AttendeeMapper.map(data.eventId, data.locale, data.records, attendeesIds))
                        .doOnSuccess(r -> attendees.addAll(r.getAttendees()))
                        .filter((Predicate<AttendeeMapper.Result>) r -> !r.getToDelete().isEmpty() || !r.getToInsert().isEmpty())
                        .flatMapCompletable(r -> Completable.concatArray(
                                db.attendeeDao().insertAll(r.getToInsert()),
                                db.attendeeDao().deleteAll(r.getToDelete()))));
            }
        }

        // The schedule and map loaders take event id and language from the request target, while
        // the attendee loaders use the event id and locale carried by the profile holder.
        long eventId = loadParams.request.target.key.eventId;
        String language = loadParams.request.target.locale;

        if (schedule != null && schedule.schedule != null) {
            final ScheduleData scheduleData = schedule.schedule;

            // Filled by the location loader's doOnSuccess and read at subscription by the track,
            // speaker and session loaders, so it is empty for them unless the location loader has
            // completed first.
            final Map<Long, SessionLocation> locations = new HashMap<>();

            // The mapped ids go to deleteMissing for this event and language before insertAll
            // writes the mapped rows, in that order because of concatArray.
            loaders.add(Single.fromCallable(() -> LocationMapper.map(scheduleData.getLocations(), eventId, language))
                    .doOnSuccess(locations::putAll)
                    .flatMapCompletable(l -> Completable.concatArray(
                            db.locationDao().deleteMissing(l.keySet(),
                                    eventId,
                                    language),
                            db.locationDao().insertAll(l.values()))));

            // The locations' maps replace the event's photos of the language: removePhoto clears
            // them and removePhotos writes (upserts) the new ones.
            loaders.add(Single.fromCallable(() -> LocationMapper.mapPhotos(scheduleData.getLocations(), eventId, language))
                    .flatMapCompletable(p -> Completable.concatArray(
                            db.photoRepository().removePhoto(eventId, language),
                            db.photoRepository().removePhotos(p))));

            // Filled when the track loader succeeds and read only by the session loader.
            final Map<Long, Track> tracks = new HashMap<>();

            loaders.add(Single.fromCallable(() -> TrackMapper.map(scheduleData.getTracks(),
                    locations.values(),
                    eventId,
                    language))
                    .doOnSuccess(tracks::putAll)
                    .flatMapCompletable(t -> Completable.concatArray(
                            db.trackDao().deleteMissing(t.keySet(), eventId,
                                    language),
                            db.trackDao().insertAll(t.values()))));

            // Speakers are mapped against the shared locations but not kept in a shared map, since
            // no later loader reads them.
            loaders.add(Single.fromCallable(() -> SpeakerMapper.map(scheduleData.getSpeakers(),
                    locations.values(),
                    eventId,
                    language))
                    .flatMapCompletable(s -> Completable.concatArray(
                            db.speakerDao().deleteMissing(s.keySet(),
                                    eventId,
                                    language),
                            db.speakerDao().insertAll(s.values()))));

            // buildSessions runs inside fromCallable, so its blocking attendee lookups happen on
            // the thread that subscribes to this loader.
            loaders.add(Single.fromCallable(() -> buildSessions(
                    db.attendeeDao(),
                    scheduleData.getSessions(),
                    attendees,
                    locations,
                    tracks,
                    eventId,
                    language))
                    .flatMapCompletable(sessions -> Completable.concatArray(
                            db.sessionDao().deleteMissing(sessions.keySet(),
                                    eventId,
                                    language),
                            db.sessionDao().insertAll(sessions.values()))));

            // Advertisements follow the same pattern: delete takes the mapped ids, then save
            // writes the mapped values.
            loaders.add(Single.fromCallable(() -> AdvertisementMapper.map(scheduleData.getAdvertisements(), eventId, language))
                    .flatMapCompletable(a -> Completable.concatArray(
                            db.advertisementDao().delete(a.keySet(), eventId, language),
                            db.advertisementDao().save(a.values()))));
        }

        // Two loaders come from one global map: the first replaces the row keyed by event id
        // alone, the second the entries for this event and language.
        if (map != null && map.map != null) {
            final GlobalMap globalMap = map.map;
            loaders.add(Single.fromCallable(() -> MapMapper.map(globalMap, eventId))
                    .flatMapCompletable(m -> Completable.concatArray(
                            db.mapDao().deleteGlobalMap(eventId),
                            db.mapDao().insertGlobalMap(m))));

            loaders.add(Single.fromCallable(() -> MapMapper.map(globalMap, eventId, language))
                    .flatMapCompletable(m -> Completable.concatArray(
                            db.mapDao().deleteGlobalMapEntries(eventId, language),
                            db.mapDao().insertGlobalMapEntries(m))));
        }

        // Map infos are replaced wholesale for this event and language: deleteMapInfos clears them
        // before insertMapInfos runs.
        if (mapInfos != null && mapInfos.maps != null) {
            List<MapInfo> maps = mapInfos.maps;
            loaders.add(Single.fromCallable(() -> MapMapper.map(maps, eventId, language))
                    .flatMapCompletable(m -> Completable.concatArray(
                            db.mapDao().deleteMapInfos(eventId, language),
                            db.mapDao().insertMapInfos(m))));
        }

        // Indoor maps are replaced the same way, delete first, then insert.
        if (indoorMaps != null && indoorMaps.indoorMaps != null) {
            List<IndoorMap> maps = indoorMaps.indoorMaps;
            loaders.add(Single.fromCallable(() -> MapMapper.mapIndoor(maps, eventId, language))
                    .flatMapCompletable(m -> Completable.concatArray(
                            db.mapDao().deleteIndoorMaps(eventId, language),
                            db.mapDao().insertIndoorMaps(m))));
        }

        return loaders;
    }

    /**
     * Builds session entities keyed by session id. For each attendee id of a session it first
     * scans the attendees collected by the attendee loaders, then falls back to a blocking lookup
     * by id and language; ids found by neither are left out. The scan costs sessions times ids
     * times attendees comparisons, and the attendee list is empty if no attendee loader ran before
     * this one.
     */
    private static Map<Long, com.allenex.eventicious.db.entities.Session> buildSessions(
            EventDatabase2.AttendeeDao attendeeDao,
            List<Session> sessions,
            List<Attendee> attendees,
            Map<Long, SessionLocation> locations,
            Map<Long, Track> tracks,
            long eventId,
            String language) {
        final Map<Long, com.allenex.eventicious.db.entities.Session> result = new HashMap<>(sessions.size());

        for (final Session session : sessions) {
            final List<Attendee> sessionAttendees = new ArrayList<>(session.getAttendeeIds().size());

            for (final Long id : session.getAttendeeIds()) {
                Attendee attendee = null;

                // No break, so if two collected attendees match the id the later one wins.
                for (final Attendee fetchedAttendee : attendees) {
                    if (fetchedAttendee.getId() == id) {
                        attendee = fetchedAttendee;
                    }
                }

                if (attendee == null) {
                    // blockingGet waits on the calling thread; the null check below drops ids this
                    // lookup does not return.
                    attendee = attendeeDao.findAttendeeByLocale(id, language).blockingGet();
                }

                if (attendee != null) {
                    sessionAttendees.add(attendee);
                }
            }

            // Duplicate session ids overwrite earlier entries, and the key set later goes to
            // deleteMissing.
            result.put(session.getId(),
                    SessionMapper.map(session, sessionAttendees, locations.values(), tracks.values(),
                            eventId, language));
        }

        return result;
    }
}
