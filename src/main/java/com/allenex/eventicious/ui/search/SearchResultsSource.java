/*
 * Supplies attendee search results and favorite actions for the search screen. search first
 * resolves the current event's id, then runs one of three attendee queries: a chat-attendee search
 * also passes the id of the entity found for that event, otherwise the role chooses attendees or
 * speakers. The other methods set a contact's favorite flag and send analytics events tagged with
 * the role.
 */
package com.allenex.eventicious.ui.search;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.EventDatabase2.AttendeeDao;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Collection;
import java.util.Iterator;

public final class SearchResultsSource implements Search.SearchModel {

    private final Analytics analytics;
    /**
     * Chooses the query in search unless the type is CHAT_ATTENDEE, and is sent with every
     * analytics event.
     */
    private final Attendee.Role role;
    /**
     * Passed unchanged to every attendee query.
     */
    private final String sourceTag;
    private final Search.Type searchType;

    protected final EventServices.EventManager eventProvider;
    protected final EventServices.FavoritesActions contactService;
    protected final EventDatabase2.AttendeeDao attendeeRepository;
    protected final EventDatabase2.EventDao chatRepository;

    public SearchResultsSource(Attendee.Role role, Search.Type searchType,
                               EventServices.EventManager eventProvider, EventServices.FavoritesActions contactService,
                               EventDatabase2.AttendeeDao attendeeRepository, EventDatabase2.EventDao chatRepository,
                               Analytics analytics, String sourceTag) {

        this.role = role;
        this.searchType = searchType;
        this.eventProvider = eventProvider;
        this.contactService = contactService;
        this.attendeeRepository = attendeeRepository;
        this.chatRepository = chatRepository;
        this.analytics = analytics;
        this.sourceTag = sourceTag;
    }

    @Override
    public Observable<Iterator<AttendeeDao.AttendeeRecordView>> search(Collection<String> params) {

        // The current event's id is the first argument of every query below.
        return eventProvider.observeCurrentEvent()
                .map(EventServices.EventData::getId)
                .flatMapObservable(event -> {

                    // CHAT_ATTENDEE takes this branch whatever the role is.
                    if (searchType == Search.Type.CHAT_ATTENDEE) {
                        // findById is given the event id; when nothing is found, toSingle
                        // substitutes -1, so the attendee query still runs with -1 as its last
                        // argument.
                        return chatRepository.findById(event)
                                .map(EventEntity::getId)
                                .toSingle(Long.valueOf(-1L))
                                .flatMapObservable(chat -> attendeeRepository.searchAttendeesExcept(event, params, sourceTag, chat));
                    } else {
                        switch (role) {
                            case ATTENDEE:
                                return attendeeRepository.searchAttendees(event, params, sourceTag);

                            case SPEAKER:
                                return attendeeRepository.searchSpeakers(event, params, sourceTag);

                            // Any role other than ATTENDEE or SPEAKER yields an error stream
                            // rather than throwing, so the subscriber's error handler receives it.
                            default:
                                return Observable.error(new UnsupportedOperationException("Unsupported role: " + role));
                        }
                    }
                });
    }

    @Override
    public Completable updateContact(AttendeeDao.AttendeeRecordView attendee, boolean isFavorite) {

        // Keyed by the record's own event and user ids, not by the current event.
        return contactService.setAttendeeFavorite(attendee.getEventId(), attendee.getUserId(), isFavorite);
    }

    @Override
    public void trackSelection(AttendeeDao.AttendeeRecordView attendee, boolean isFavorite) {

        // The formatted name is the label sent to analytics; the third argument marks the search
        // screen as the origin.
        final String attendeeName = ContactFormatter.formatName(attendee.getFirstName(), attendee.getLastName());

        if (isFavorite) {
            analytics.trackFavoriteAdded(role, attendeeName, "fromSearch");
        } else {
            analytics.trackFavoriteRemoved(role, attendeeName, "fromSearch");
        }
    }

    @Override
    public void trackOpened() {
        analytics.trackSearchOpened(role);
    }
}
