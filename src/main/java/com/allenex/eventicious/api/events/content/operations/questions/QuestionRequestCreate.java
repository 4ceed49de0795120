package com.allenex.eventicious.api.events.content.operations.questions;

import java.util.Date;
import java.util.Objects;

/**
 * One question to create, asked from a device. localId is the question's id in the local
 * database. Requests with equal fields are equal, so callers can key maps by request.
 */
public final class QuestionRequestCreate {

    private final String text;
    private final Date date;
    private final String deviceId;
    private final long localId;

    public QuestionRequestCreate(String text, Date date, String deviceId, long localId) {
        this.text = text;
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
                Objects.equals(text, that.text) &&
                Objects.equals(date, that.date) &&
                Objects.equals(deviceId, that.deviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, date, deviceId, localId);
    }
}
