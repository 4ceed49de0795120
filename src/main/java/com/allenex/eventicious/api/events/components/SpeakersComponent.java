package com.allenex.eventicious.api.events.components;

import com.allenex.eventicious.api.events.EventSettings;

/**
 * The component registered for the "Speakers" type. Callers only test for this class, so it adds no
 * fields to the common ones.
 */
public final class SpeakersComponent extends EventSettings.Component {
}
