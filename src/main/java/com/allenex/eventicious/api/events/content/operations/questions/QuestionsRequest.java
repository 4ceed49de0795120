package com.allenex.eventicious.api.events.content.operations.questions;

import com.allenex.eventicious.api.events.content.operations.OperationRequestDelete;

import java.util.List;

/**
 * One bulk request of question creates and deletes.
 */
public final class QuestionsRequest {

    private final List<QuestionRequestCreate> creates;
    private final List<OperationRequestDelete> deletes;

    public QuestionsRequest(List<QuestionRequestCreate> creates, List<OperationRequestDelete> deletes) {
        this.creates = creates;
        this.deletes = deletes;
    }

    public List<QuestionRequestCreate> getCreates() {
        return creates;
    }

    public List<OperationRequestDelete> getDeletes() {
        return deletes;
    }
}
