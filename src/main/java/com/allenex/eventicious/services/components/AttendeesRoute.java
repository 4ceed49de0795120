/*
 * Routes an attendees component to its screen; the EventComponent base holds the event id and
 * component, and this subclass only supplies the screen key.
 */
package com.allenex.eventicious.services.components;

import com.allenex.eventicious.api.events.components.AttendeesComponent;
import com.allenex.eventicious.ui.attendees.AttendeesKey;
import com.allenex.eventicious.ui.common.ScreenKey;

public final class AttendeesRoute extends EventComponent<AttendeesComponent> {

    public AttendeesRoute(long eventId, AttendeesComponent component) {
        super(eventId, component);
    }

    /**
     * The attendees pager of the component, keyed by its subtitle.
     */
    @Override
    public ScreenKey getScreen() {
        return new AttendeesKey(getSubtitle());
    }
}
