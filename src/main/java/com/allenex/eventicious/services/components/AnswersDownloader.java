package com.allenex.eventicious.services.components;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.api.events.content.operations.questions.QuestionLike;
import com.allenex.eventicious.db.DatabaseComponent;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.KeyValueStorage;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the likes of an event's questions from the server to the device. The storage is taken
 * as QuestionsUpdater passes it; the download does not read it.
 */
final class AnswersDownloader {

    private final DatabaseComponent database;
    private final EventDatabase2.QuestionDao questionsDataSource;
    private final BundleApi.QuestionsApi api;

    AnswersDownloader(DatabaseComponent database,
                      EventDatabase2.QuestionDao questionsDataSource,
                      BundleApi.QuestionsApi api,
                      KeyValueStorage keyValueStorage) {
        this.database = database;
        this.questionsDataSource = questionsDataSource;
        this.api = api;
    }

    /**
     * All likes of one download are written in one transaction.
     */
    Completable download(long eventId) {
        return api.getLikes(eventId)
                .flatMapCompletable(likes -> {
                    final List<Completable> saves = new ArrayList<>(likes.size());
                    for (final QuestionLike like : likes) {
                        saves.add(questionsDataSource.saveServerLike(eventId, like.getObjectId(), like.getQuestionId(),
                                                                     like.getUserId()));
                    }
                    return database.applyBatch(saves);
                });
    }
}
