package com.allenex.eventicious.api.events.content.operations.questions;

import java.util.Date;
import java.util.Objects;

/**
 * One question to create, asked from a device in a session. localId is the question's id in the
 * local database. Requests with equal fields are equal, so callers can key maps by request.
 */
public final class QuestionRequestCreate {

    private final String text;
    private final long sessionId;
    private final Date date;
    private final String deviceId;
    private final long localId;

    public QuestionRequestCreate(String text, long sessionId, Date date, String deviceId, long localId) {
        this.text = text;
        this.sessionId = sessionId;
        this.date = date;
        this.deviceId = deviceId;
        this.localId = localId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final QuestionRequestCreate that = (QuestionRequestCreate) o;
        return localId == that.localId &&
                sessionId == that.sessionId &&
                Objects.equals(text, that.text) &&
                Objects.equals(date, that.date) &&
                Objects.equals(deviceId, that.deviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, sessionId, date, deviceId, localId);
    }
}
