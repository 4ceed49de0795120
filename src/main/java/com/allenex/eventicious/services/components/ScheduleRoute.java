/*
 * Routes a schedule component to its screen; the EventComponent base holds the event id and
 * component, and this subclass only supplies the screen key.
 */
package com.allenex.eventicious.services.components;

import com.allenex.eventicious.api.events.components.ScheduleComponent;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.schedule.ScheduleKey;

public final class ScheduleRoute extends EventComponent<ScheduleComponent> {

    public ScheduleRoute(long eventId, ScheduleComponent component) {
        super(eventId, component);
    }

    /**
     * The schedule pager of the component, keyed by its subtitle.
     */
    @Override
    public ScreenKey getScreen() {
        return new ScheduleKey(getSubtitle());
    }
}
