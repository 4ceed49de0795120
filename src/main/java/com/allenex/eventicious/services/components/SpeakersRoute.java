/*
 * Routes a speakers component to its screen; the EventComponent base holds the event id and
 * component, and this subclass only supplies the screen key.
 */
package com.allenex.eventicious.services.components;

import com.allenex.eventicious.api.events.components.SpeakersComponent;
import com.allenex.eventicious.ui.attendees.SpeakersKey;
import com.allenex.eventicious.ui.common.ScreenKey;

public final class SpeakersRoute extends EventComponent<SpeakersComponent> {

    public SpeakersRoute(long eventId, SpeakersComponent component) {
        super(eventId, component);
    }

    /**
     * The speakers pager of the component, keyed by its subtitle.
     */
    @Override
    public ScreenKey getScreen() {
        return new SpeakersKey(getSubtitle());
    }
}
