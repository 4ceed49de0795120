package com.allenex.eventicious.api.events.components;

import com.allenex.eventicious.api.events.EventSettings;

/**
 * The component registered for the "Chat" type. Callers only test for this class, so it adds no
 * fields to the common ones.
 */
public final class ChatComponent extends EventSettings.Component {
}
