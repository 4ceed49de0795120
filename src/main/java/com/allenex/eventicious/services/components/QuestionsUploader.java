/*
 * Uploads pending question creations and deletions for one event in a single request and records
 * the outcome for each question. It loads both pending lists and builds request objects,
 * remembering which local Question each came from. After sending the batch, it matches each
 * response item to its request by position and writes markCreated, markFailed or markDeleted in
 * one database batch. An empty batch sends nothing and completes.
 */
package com.allenex.eventicious.services.components;

import android.util.Pair;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.api.events.content.operations.OperationRequestDelete;
import com.allenex.eventicious.api.events.content.operations.questions.QuestionRequestCreate;
import com.allenex.eventicious.api.events.content.operations.questions.QuestionResponseCreate;
import com.allenex.eventicious.api.events.content.operations.questions.QuestionResponseDelete;
import com.allenex.eventicious.api.events.content.operations.questions.QuestionsRequest;
import com.allenex.eventicious.api.exception.ApiException;
import com.allenex.eventicious.db.DatabaseComponent;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Question;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class QuestionsUploader {

    private final DatabaseComponent database;
    private final EventDatabase2.QuestionDao questionsDataSource;
    private final BundleApi.QuestionsApi api;
    private final String deviceId;

    QuestionsUploader(
            DatabaseComponent database, EventDatabase2.QuestionDao questionsDataSource, BundleApi.QuestionsApi api, String deviceId) {
        this.database = database;
        this.questionsDataSource = questionsDataSource;
        this.api = api;
        this.deviceId = deviceId;
    }

    Completable upload(long eventId) {
        // zip waits for both queries and pairs the create list with the delete list.
        return io.reactivex.Single.zip(
                questionsDataSource.getQuestionsToCreate(eventId),
                questionsDataSource.getQuestionsToDelete(eventId),
                Pair::new
        ).map(p -> {
            final List<Question> creates = p.first;
            final List<Question> deletes = p.second;

            // The batch's maps are keyed by the same request objects placed in the request, which
            // is how response items are traced back to rows.
            final UploadBatch batch = new UploadBatch();

            final List<QuestionRequestCreate> createRequests = new ArrayList<>(creates.size());
            for (final Question question : creates) {
                final QuestionRequestCreate createRequest = new QuestionRequestCreate(
                        question.getText(),
                        question.getSessionId(),
                        question.getCreatedAt(),
                        deviceId,
                        question.getId()
                );
                createRequests.add(createRequest);
                batch.creates.put(createRequest, question);
            }

            final List<OperationRequestDelete> deleteRequests = new ArrayList<>(deletes.size());
            for (final Question question : deletes) {
                // Deletes are addressed by the question's server id.
                final OperationRequestDelete deleteRequest = new OperationRequestDelete(question.getServerId());
                deleteRequests.add(deleteRequest);
                batch.deletes.put(deleteRequest, question);
            }

            batch.request = new QuestionsRequest(createRequests, deleteRequests);
            // When both lists are empty the filter drops the batch, so no request is sent and the
            // Completable just completes.
            return batch;
        }).filter(batch -> !batch.creates.isEmpty() || !batch.deletes.isEmpty())
                .flatMapCompletable(batch -> api.sendQuestions(batch.request)
                        .onErrorResumeNext(e -> {
                            // On an unauthorized error every create is marked failed and every
                            // delete is marked deleted with its request id, and then the same
                            // error is still emitted; any other error leaves the rows untouched.
                            if (ApiException.isUnauthorized(e)) {
                                final List<Completable> completables = new ArrayList<Completable>();
                                for (QuestionRequestCreate request : batch.request.getCreates()) {
                                    completables.add(questionsDataSource.markFailed(batch.creates.get(request)));
                                }
                                for (OperationRequestDelete request : batch.request.getDeletes()) {
                                    completables.add(questionsDataSource.markDeleted(batch.deletes.get(request), request.getId()));
                                }
                                // andThen re-raises the error only after the database batch
                                // finishes.
                                return database.applyBatch(completables).andThen(io.reactivex.Single.error(e));
                            } else {
                                return io.reactivex.Single.error(e);
                            }

                        })
                        .flatMapCompletable(response -> {
                            final List<Completable> completables = new ArrayList<Completable>();

                            final List<QuestionRequestCreate> createRequests = batch.request.getCreates();
                            final List<QuestionResponseCreate> createResponses = response.getCreates();
                            // Responses are matched to requests by index, so the server's list
                            // must follow request order and be no longer than it, or get() throws;
                            // items past the end of a shorter response are left unchanged.
                            for (int i = 0; i < createResponses.size(); i++) {
                                final QuestionRequestCreate createRequest = createRequests.get(i);
                                final QuestionResponseCreate createResponse = createResponses.get(i);

                                switch (createResponse.getStatus()) {
                                    case SUCCESS:
                                        // A success without a remote URL writes nothing, so that
                                        // question keeps its current state.
                                        if (createResponse.getRemoteUrl() != null) {
                                            completables.add(questionsDataSource.markCreated(
                                                    batch.creates.get(createRequest),
                                                    createResponse.getServerId(),
                                                    createResponse.getRemoteUrl()
                                            ));
                                        }
                                        break;
                                    // Every status other than SUCCESS marks the question failed.
                                    default:
                                        completables.add(questionsDataSource.markFailed(batch.creates.get(createRequest)));
                                        break;
                                }
                            }

                            final List<OperationRequestDelete> deleteRequests = batch.request.getDeletes();
                            final List<QuestionResponseDelete> deleteResponses = response.getDeletes();
                            for (int i = 0; i < deleteResponses.size(); i++) {
                                final OperationRequestDelete deleteRequest = deleteRequests.get(i);
                                final QuestionResponseDelete deleteResponse = deleteResponses.get(i);

                                // Here the server id comes from the response, whereas the
                                // unauthorized path uses the request's id.
                                completables.add(questionsDataSource.markDeleted(
                                        batch.deletes.get(deleteRequest),
                                        deleteResponse.getServerId()
                                ));
                            }

                            // All result writes go through one applyBatch call.
                            return database.applyBatch(completables);
                        })
                );
    }

    /**
     * Mutable holder that ties a built request to the local question behind each entry; request is
     * set once both lists are built.
     */
    private static class UploadBatch {

        QuestionsRequest request;
        final Map<QuestionRequestCreate, Question> creates = new HashMap<>();
        final Map<OperationRequestDelete, Question> deletes = new HashMap<>();
    }
}
