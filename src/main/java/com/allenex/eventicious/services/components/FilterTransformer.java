/*
 * Filters lists of sessions, session rows, advertisements or event components down to the items
 * that belong to one event. For each upstream list it looks the event up, takes its id and
 * component ids, and keeps an item when the matchesEvent hook accepts it or containsAny passes on
 * its ids. switchMapSingle drops a lookup still running when a newer list arrives. When no event
 * is found, the id falls back to -1L with no component ids. The four static factories choose the
 * subclass, and only the two session filters override matchesEvent.
 */
package com.allenex.eventicious.services.components;

import android.util.Pair;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Advertisement;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.db.entities.SessionSpeaker;

import io.reactivex.ObservableTransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.Transformer;

public abstract class FilterTransformer<T> implements ObservableTransformer<List<T>, List<T>> {

    private final long eventId;
    private final EventDatabase2.EventDao repository;

    FilterTransformer(long eventId, EventDatabase2.EventDao repository) {
        this.eventId = eventId;
        this.repository = repository;
    }

    @Override
    public final io.reactivex.ObservableSource<List<T>> apply(io.reactivex.Observable<List<T>> upstream) {
        // A missing event gives (-1L, empty list), so only items with no ids, items with -1L among
        // their ids, or items matchesEvent accepts pass.
        return upstream.switchMapSingle(items -> repository.findById(eventId)
                                             .map(event -> Pair.create(event.getId(), event.getComponentIds()))
                                             .toSingle(Pair.create(-1L, Collections.emptyList()))
                                             .map(eventData -> {
                                                 final Long id = eventData.first;
                                                 final List<Long> componentIds = eventData.second;
                                                 final List<T> result = new ArrayList<>();
                                                 for (T item : items) {
                                                     if (matchesEvent(id, item) ||
                                                         containsAny(componentIds, getIds(item))) {
                                                         result.add(item);
                                                     }
                                                 }

                                                 return result;
                                             }));
    }

    /**
     * By default this rule rejects every item, leaving containsAny to decide.
     */
    protected Boolean matchesEvent(Long id, T item) {
        return false;
    }

    /**
     * Must not return null, since containsAny calls isEmpty on the result.
     */
    protected abstract List<Long> getIds(T item);

    private static boolean containsAny(List<Long> componentIds, List<Long> itemIds) {
        // An item with no component ids shows in every event: ids [] pass whatever the event
        // lists.
        if (itemIds.isEmpty()) {
            return true;
        }

        // -1L among the item's ids matches an event with no components: item [-1, 7] passes for an
        // event listing [] but fails for one listing [3].
        if (componentIds.isEmpty() && itemIds.contains(-1L)) {
            return true;
        }

        // Otherwise one shared id is enough: event [3, 5] and item [5, 9] pass, while item [9]
        // fails.
        if (org.apache.commons.collections4.CollectionUtils.containsAny(componentIds, itemIds)) {
            return true;
        }

        return false;
    }

    public static ObservableTransformer<List<Session>, List<Session>> forSessions(long eventId,
                                                                                  EventDatabase2.EventDao repository) {
        return new SessionFilter(eventId, repository);
    }

    public static ObservableTransformer<List<EventDatabase2.SessionRows.SessionRow>, List<EventDatabase2.SessionRows.SessionRow>> forItems(long eventId,
                                                                                                                                          EventDatabase2.EventDao repository) {
        return new ItemFilter(eventId, repository);
    }

    public static ObservableTransformer<List<Advertisement>, List<Advertisement>> forAdvertisements(long eventId, EventDatabase2.EventDao repository) {
        return new AdvertisementFilter(eventId, repository);
    }

    public static ObservableTransformer<List<EventComponent>, List<EventComponent>> forComponents(long eventId, EventDatabase2.EventDao repository) {
        return new ComponentFilter(eventId, repository);
    }

    private static final class SessionFilter extends FilterTransformer<Session> {

        SessionFilter(long eventId, EventDatabase2.EventDao repository) {
            super(eventId, repository);
        }

        @Override
        protected List<Long> getIds(Session item) {
            return item.getComponentIds();
        }

        @Override
        protected Boolean matchesEvent(Long id, Session item) {
            // Keeps a session when the looked-up event id equals the attendee id of one of its
            // speakers; getAttendee().getId() is called for every speaker, so each needs an
            // attendee.
            return org.apache.commons.collections4.IterableUtils.contains(org.apache.commons.collections4.IterableUtils.transformedIterable(item.getSpeakers(),
                           (Transformer<SessionSpeaker, Long>) speaker -> speaker.getAttendee().getId()), id);
        }
    }

    private static final class ItemFilter extends FilterTransformer<EventDatabase2.SessionRows.SessionRow> {

        ItemFilter(long eventId, EventDatabase2.EventDao repository) {
            super(eventId, repository);
        }

        @Override
        protected List<Long> getIds(EventDatabase2.SessionRows.SessionRow item) {
            return item.getSession().getComponentIds();
        }

        @Override
        protected Boolean matchesEvent(Long id, EventDatabase2.SessionRows.SessionRow item) {
            // The same speaker rule as SessionFilter, reached through the row's session.
            return org.apache.commons.collections4.IterableUtils.contains(org.apache.commons.collections4.IterableUtils.transformedIterable(item.getSession()
                                                  .getSpeakers(),
                           (Transformer<SessionSpeaker, Long>) speaker -> speaker.getAttendee().getId()), id);
        }
    }

    private static final class AdvertisementFilter extends FilterTransformer<Advertisement> {

        AdvertisementFilter(long eventId, EventDatabase2.EventDao repository) {
            super(eventId, repository);
        }

        @Override
        protected List<Long> getIds(Advertisement item) {
            // Advertisements pass on component ids alone.
            return item.getComponentIds();
        }
    }

    private static final class ComponentFilter extends FilterTransformer<EventComponent> {

        ComponentFilter(long eventId, EventDatabase2.EventDao repository) {
            super(eventId, repository);
        }

        @Override
        protected List<Long> getIds(EventComponent item) {
            // Uses the group ids that the component takes from its settings.
            return item.getIds();
        }
    }
}
