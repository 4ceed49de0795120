package com.allenex.eventicious.services.components;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.api.events.content.operations.questions.QuestionLike;
import com.allenex.eventicious.db.DatabaseComponent;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Like;

import io.reactivex.Completable;

import java.util.Collections;

/**
 * Sends the device's likes of questions to the server, one at a time, then the deletions of the
 * sent likes that were taken back. A like of a question the server does not know yet waits until
 * the question is sent. The device id is taken as QuestionsUpdater passes it; each like carries
 * the id of the user who gave it.
 */
final class AnswersUploader {

    private final DatabaseComponent database;
    private final EventDatabase2.QuestionDao questionsDataSource;
    private final BundleApi.QuestionsApi api;

    AnswersUploader(DatabaseComponent database,
                    EventDatabase2.QuestionDao questionsDataSource,
                    BundleApi.QuestionsApi api,
                    String deviceId) {
        this.database = database;
        this.questionsDataSource = questionsDataSource;
        this.api = api;
    }

    Completable upload(long eventId) {
        return questionsDataSource.getLikesToSend(eventId)
                .flattenAsObservable(likes -> likes)
                .concatMapCompletable(like -> send(eventId, like))
                .andThen(questionsDataSource.getLikesToDelete(eventId))
                .flattenAsObservable(likes -> likes)
                .concatMapCompletable(like -> api.unlike(like.getRemoteId()).andThen(database.applyBatch(
                        Collections.singletonList(questionsDataSource.markLikeDeleted(like)))));
    }

    private Completable send(long eventId, Like like) {
        return questionsDataSource.findQuestion(like.getQuestionId())
                .filter(question -> question.getServerId() != null)
                .flatMapSingleElement(question -> api.like(new QuestionLike(eventId, question.getServerId(), like.getUserId())))
                .flatMapCompletable(sent -> database.applyBatch(
                        Collections.singletonList(questionsDataSource.markLikeSent(like, sent.getObjectId()))));
    }
}
