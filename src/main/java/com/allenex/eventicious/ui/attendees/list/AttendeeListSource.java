/*
 * Supplies a contacts list with the current event's attendee rows and name index, choosing among
 * four DAO queries by the two flags fixed at construction. Each query first resolves the current
 * event and takes its id, then follows the DAO's observable for that id, so the list updates as
 * the DAO emits. Favourites are looked up by the userId given to the constructor.
 */
package com.allenex.eventicious.ui.attendees.list;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.contacts.ContactsContract;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Iterator;

/**
 * The current event's attendees (or only its speakers), or only the user's favourite ones, with the
 * first letters of their names for the alphabet sections of the list.
 */
public final class AttendeeListSource implements ContactsContract.ContactsModel {
    private final boolean speakersOnly;
    private final boolean favoritesOnly;
    private final EventServices.EventManager eventManager;
    private final EventServices.FavoritesActions favoritesActions;
    private final EventDatabase2.AttendeeDao attendeeDao;
    private final Analytics analytics;
    private final String userId;

    public AttendeeListSource(final boolean speakersOnly, final boolean favoritesOnly, final EventServices.EventManager eventManager,
                              final EventServices.FavoritesActions favoritesActions,
                              final EventDatabase2.AttendeeDao attendeeDao, final Analytics analytics, final String userId) {
        this.speakersOnly = speakersOnly;
        this.favoritesOnly = favoritesOnly;
        this.eventManager = eventManager;
        this.favoritesActions = favoritesActions;
        this.attendeeDao = attendeeDao;
        this.analytics = analytics;
        this.userId = userId;
    }

    /**
     * The id of the current event, "null" while there is none.
     */
    @Override
    public String getEventId() {
        // blockingGet waits on the calling thread until the current event is resolved.
        return String.valueOf(eventManager.observeCurrentEvent().map(EventServices.EventData::getId).blockingGet());
    }

    @Override
    public Completable setFavorite(final EventDatabase2.AttendeeDao.AttendeeRecordView attendee, final boolean favorite) {
        // Uses the event and user ids carried by the row, not the current event's id.
        return favoritesActions.setAttendeeFavorite(attendee.getEventId(), attendee.getUserId(), favorite);
    }

    @Override
    public Observable<Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView>> queryContacts() {
        // The flags pick the query: speakersOnly and favoritesOnly both true gives
        // observeFavoriteSpeakers, speakersOnly alone observeSpeakers, favoritesOnly alone
        // observeFavoriteAttendees, neither observeAttendees; for example SpeakersListItem (true,
        // false) reads observeSpeakers. userId goes to every query, favourite or not.
        return eventManager.observeCurrentEvent()
                .map(EventServices.EventData::getId)
                .flatMapObservable(eventId -> speakersOnly
                        ? favoritesOnly ? attendeeDao.observeFavoriteSpeakers(eventId, userId) : attendeeDao.observeSpeakers(eventId, userId)
                        : favoritesOnly ? attendeeDao.observeFavoriteAttendees(eventId, userId) : attendeeDao.observeAttendees(eventId, userId));
    }

    @Override
    public Observable<String> queryNameIndexes() {
        // The index depends on speakersOnly alone: a favourites list gets the letter index of all
        // speakers or all attendees of the event, and userId is not passed.
        return eventManager.observeCurrentEvent()
                .map(EventServices.EventData::getId)
                .flatMapObservable(speakersOnly ? attendeeDao::observeSpeakerIndex : attendeeDao::observeAttendeeIndex);
    }

    @Override
    public Analytics getEvent() {
        return analytics;
    }
}
