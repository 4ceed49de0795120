package com.allenex.eventicious.api.events.content.operations.questions;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to one question create. serverId and remoteUrl are set when status is SUCCESS.
 */
public final class QuestionResponseCreate {

    private Status status;

    private String serverId;

    private String remoteUrl;

    /**
     * Null when the JSON has no status or one not listed in Status.
     */
    public Status getStatus() {
        return status;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    /**
     * The serialized names are the lowercase wire values.
     */
    public enum Status {

        @SerializedName("success")
        SUCCESS
    }
}
