package com.allenex.eventicious.api.events.content.operations.questions;

/**
 * A like of a question, as the data store keeps it. questionId is the server id of the question;
 * objectId is the like's own server id, null until it is stored.
 */
public final class QuestionLike {

    private String objectId;
    private final long eventId;
    private final String questionId;
    private final String userId;

    public QuestionLike(long eventId, String questionId, String userId) {
        this.eventId = eventId;
        this.questionId = questionId;
        this.userId = userId;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getUserId() {
        return userId;
    }

    public String getQuestionId() {
        return questionId;
    }
}
