package com.allenex.eventicious.ui.contact;

/**
 * A screen key that shows one attendee, e.g. the contact screen or the chat with them. Chat
 * notifications from that attendee are not shown while such a screen is on top.
 */
public interface ContactScreenKey {
	long getAttendeeId();
}
