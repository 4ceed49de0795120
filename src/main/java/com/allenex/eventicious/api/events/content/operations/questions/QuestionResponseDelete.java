package com.allenex.eventicious.api.events.content.operations.questions;

/**
 * The answer to one question delete: the server id of the deleted question.
 */
public final class QuestionResponseDelete {

    private String serverId;

    public String getServerId() {
        return serverId;
    }
}
