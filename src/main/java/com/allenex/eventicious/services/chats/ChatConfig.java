package com.allenex.eventicious.services.chats;

/**
 * The chat server of an event and the attendee who chats there.
 */
final class ChatConfig {

    private final String server;
    private final long eventId;
    private final long attendeeId;

    ChatConfig(String server, long eventId, long attendeeId) {
        this.server = server;
        this.eventId = eventId;
        this.attendeeId = attendeeId;
    }

    String getServer() {
        return server;
    }

    long getEventId() {
        return eventId;
    }

    long getAttendeeId() {
        return attendeeId;
    }
}
