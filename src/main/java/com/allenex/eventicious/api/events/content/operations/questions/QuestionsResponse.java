package com.allenex.eventicious.api.events.content.operations.questions;

import java.util.List;

/**
 * The answer to a QuestionsRequest: item i of each list answers item i of the request's list.
 */
public final class QuestionsResponse {

    private List<QuestionResponseCreate> creates;

    private List<QuestionResponseDelete> deletes;

    public List<QuestionResponseCreate> getCreates() {
        return creates;
    }

    public List<QuestionResponseDelete> getDeletes() {
        return deletes;
    }
}
