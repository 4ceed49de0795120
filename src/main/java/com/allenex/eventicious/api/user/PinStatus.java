package com.allenex.eventicious.api.user;

import com.google.gson.annotations.SerializedName;

/**
 * Response holder with no setters. A status missing from the JSON, or one not listed in Status,
 * reads as null.
 */
public final class PinStatus {

    private Status status;

    public Status getStatus() {
        return status;
    }

    /**
     * The serialized names are the lowercase wire values, as in RegistrationStatus.
     */
    public enum Status {

        @SerializedName("sent")
        SENT,

        @SerializedName("premoderation")
        PREMODERATION,

        @SerializedName("declined")
        DECLINED,

        @SerializedName("removed")
        REMOVED
    }
}
