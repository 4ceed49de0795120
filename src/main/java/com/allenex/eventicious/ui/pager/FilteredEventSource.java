/*
 * Supplies the pager's event by filtering the event manager's stream through
 * FirstMatchingTransformer, using a predicate that accepts a component whose subtitle equals the
 * stored tag. Because the comparison uses Objects.equals, a null tag matches only a null subtitle.
 */
package com.allenex.eventicious.ui.pager;

import com.allenex.eventicious.services.components.ComponentRxOperators;
import com.allenex.eventicious.services.components.EventComponent;
import com.allenex.eventicious.services.components.EventServices;

import io.reactivex.Observable;

import java.util.Objects;

/**
 * Source, that allows to retrieve an event from {@link EventServices.EventManager}.
 */
public class FilteredEventSource implements PagerContract.EventSource {

    private final EventServices.EventManager events;
    private final String tag;

    public FilteredEventSource(EventServices.EventManager events, String tag) {
        this.events = events;
        this.tag = tag;
    }

    @Override
    public Observable<EventComponent> getEvents() {
        return events.observeEvents().compose(ComponentRxOperators.FirstMatchingTransformer
                .create(p -> Objects.equals(p.getSubtitle(), tag)));
    }
}
