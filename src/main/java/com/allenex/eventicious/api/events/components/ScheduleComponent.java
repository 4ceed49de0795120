package com.allenex.eventicious.api.events.components;

import com.allenex.eventicious.api.events.EventSettings;

/**
 * The component registered for the "Schedule" type. Callers only test for this class, so it adds no
 * fields to the common ones.
 */
public final class ScheduleComponent extends EventSettings.Component {
}
