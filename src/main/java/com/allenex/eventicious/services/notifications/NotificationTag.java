package com.allenex.eventicious.services.notifications;

import java.util.Locale;

/**
 * A tag the push token is registered under in the notification hub, such as "platform-android",
 * "language-en" or "event-42". Stored as JSON by TagStore.
 */
public final class NotificationTag {

    private final String value;

    public NotificationTag(final String value) {
        this.value = value;
    }

    /**
     * The tag of the pushes sent to the attendees of an event.
     */
    static NotificationTag forEvent(final long eventId) {
        return new NotificationTag(String.format(Locale.US, "event-%d", eventId));
    }

    /**
     * The tag of the pushes sent to one attendee.
     */
    static NotificationTag forAccount(final String account) {
        return new NotificationTag("account-" + account);
    }

    public String getValue() {
        return value;
    }

    boolean matches(final String pattern) {
        return value.matches(pattern);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof NotificationTag && value.equals(((NotificationTag) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
