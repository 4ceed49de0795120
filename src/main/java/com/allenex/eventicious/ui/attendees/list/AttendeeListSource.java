package com.allenex.eventicious.ui.attendees.list;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;
import com.allenex.eventicious.ui.search.Search;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Collection;
import java.util.Iterator;

/**
 * The current event's attendees, or only the user's favourite ones, as a search model whose search
 * ignores its terms: the list tabs show every match.
 */
public final class AttendeeListSource implements Search.SearchModel {
    private final boolean favoritesOnly;
    private final EventServices.EventManager eventManager;
    private final EventServices.FavoritesActions favoritesActions;
    private final EventDatabase2.AttendeeDao attendeeDao;
    private final Analytics analytics;
    private final String userId;

    public AttendeeListSource(final boolean favoritesOnly, final EventServices.EventManager eventManager,
                              final EventServices.FavoritesActions favoritesActions,
                              final EventDatabase2.AttendeeDao attendeeDao, final Analytics analytics, final String userId) {
        this.favoritesOnly = favoritesOnly;
        this.eventManager = eventManager;
        this.favoritesActions = favoritesActions;
        this.attendeeDao = attendeeDao;
        this.analytics = analytics;
        this.userId = userId;
    }

    @Override
    public Observable<Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView>> search(final Collection<String> terms) {
        return eventManager.observeCurrentEvent()
                .map(EventServices.EventData::getId)
                .flatMapObservable(eventId -> favoritesOnly
                        ? attendeeDao.observeFavoriteAttendees(eventId, userId)
                        : attendeeDao.observeAttendees(eventId, userId));
    }

    @Override
    public void trackOpened() {
    }

    @Override
    public Completable updateContact(final EventDatabase2.AttendeeDao.AttendeeRecordView attendee, final boolean favorite) {
        return favoritesActions.setAttendeeFavorite(attendee.getEventId(), attendee.getUserId(), favorite);
    }

    @Override
    public void trackSelection(final EventDatabase2.AttendeeDao.AttendeeRecordView attendee, final boolean isFavorite) {
        final String name = ContactFormatter.formatName(attendee.getFirstName(), attendee.getLastName());
        if (isFavorite) {
            analytics.trackFavoriteAdded(Attendee.Role.ATTENDEE, name, "fromList");
        } else {
            analytics.trackFavoriteRemoved(Attendee.Role.ATTENDEE, name, "fromList");
        }
    }
}
