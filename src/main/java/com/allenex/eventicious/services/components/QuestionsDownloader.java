package com.allenex.eventicious.services.components;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.db.DatabaseComponent;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Question;
import com.allenex.eventicious.services.KeyValueStorage;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the questions of an event from the server to the device: new ones are added, and stored
 * ones take the server's text and moderation state. The storage and device id are taken as
 * QuestionsUpdater passes them; the download reads neither.
 */
final class QuestionsDownloader {

    private final DatabaseComponent database;
    private final EventDatabase2.QuestionDao questionsDataSource;
    private final BundleApi.QuestionsApi api;

    QuestionsDownloader(DatabaseComponent database,
                        EventDatabase2.QuestionDao questionsDataSource,
                        BundleApi.QuestionsApi api,
                        KeyValueStorage keyValueStorage,
                        String deviceId) {
        this.database = database;
        this.questionsDataSource = questionsDataSource;
        this.api = api;
    }

    /**
     * All questions of one download are written in one transaction.
     */
    Completable download(long eventId) {
        return api.getQuestions(eventId)
                .flatMapCompletable(questions -> {
                    final List<Completable> saves = new ArrayList<>(questions.size());
                    for (final Question question : questions) {
                        saves.add(questionsDataSource.saveServerQuestion(question));
                    }
                    return database.applyBatch(saves);
                });
    }
}
