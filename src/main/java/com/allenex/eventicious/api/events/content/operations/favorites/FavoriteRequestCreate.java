package com.allenex.eventicious.api.events.content.operations.favorites;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One favorite to create: a session or an attendee of an event, marked by a user. Requests with
 * equal fields are equal, so callers can key maps by request.
 */
public final class FavoriteRequestCreate {

    private final long entityId;
    private final long eventId;
    private final Type type;
    private final String userId;

    public FavoriteRequestCreate(long entityId, long eventId, Type type, String userId) {
        this.entityId = entityId;
        this.eventId = eventId;
        this.type = type;
        this.userId = userId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final FavoriteRequestCreate that = (FavoriteRequestCreate) o;
        return entityId == that.entityId &&
                eventId == that.eventId &&
                type == that.type &&
                Objects.equals(userId, that.userId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityId, eventId, type, userId);
    }

    /**
     * The serialized names are the lowercase wire values.
     */
    public enum Type {

        @SerializedName("attendee")
        ATTENDEE,

        @SerializedName("session")
        SESSION
    }
}
