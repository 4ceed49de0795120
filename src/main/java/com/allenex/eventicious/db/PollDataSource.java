package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.PollEntity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Surveys of an event, stored as the JSON data they were synced with. The event and session
 * columns are read from that data when a survey is saved.
 */
final class PollDataSource implements EventDatabase2.SurveyDao {
    private final ReactiveEntityStore<Object> entityStore;
    private final SchemaVersion schemaVersion;

    /**
     * The event source is not kept: surveys are not stored per locale.
     */
    PollDataSource(
            ReactiveEntityStore<Object> entityStore,
            SchemaVersion schemaVersion,
            EventDatabase2.EventQuery eventDataSource
    ) {
        this.entityStore = entityStore;
        this.schemaVersion = schemaVersion;
    }

    /**
     * Counts the session's surveys that are not hidden.
     */
    @Override
    public Single<Integer> countSurveys(long eventId, long sessionId) {
        return entityStore.count(PollEntity.class)
                .where(PollEntity.EVENT_ID.eq(eventId))
                .and(PollEntity.SESSION_ID.eq(sessionId))
                .and(PollEntity.HIDDEN.eq(false))
                .get()
                .single();
    }

    /**
     * When a survey of the event was last saved, or the epoch when none was.
     */
    @Override
    public Single<Date> getLastSyncDate(long eventId) {
        return entityStore.select(PollEntity.class)
                .where(PollEntity.EVENT_ID.eq(eventId))
                .orderBy(PollEntity.SYNCED_AT.desc())
                .limit(1)
                .get()
                .maybe()
                .map(PollEntity::getSyncedAt)
                .toSingle(new Date(0));
    }

    @Override
    public Completable markHidden(long eventId, Set<String> surveyIds) {
        return DatabaseTransactions.processInBatches(surveyIds, 2, schemaVersion, ids -> entityStore
                .update(PollEntity.class)
                .set(PollEntity.HIDDEN, true)
                .where(PollEntity.EVENT_ID.eq(eventId))
                .and(PollEntity.ID.in(ids))
                .get()
                .single())
                .ignoreElement();
    }

    /**
     * data is the survey's JSON; its eventId member and, for a session survey, its sessionId
     * member fill the columns that the counts use. A saved survey is shown again.
     */
    @Override
    public Completable saveSurveys(String surveyId, String data) {
        return Single.fromCallable(() -> {
            final JsonObject survey = new JsonParser().parse(data).getAsJsonObject();
            final JsonElement sessionId = survey.get("sessionId");

            final PollEntity poll = new PollEntity();
            poll.setId(surveyId);
            poll.setEventId(survey.get("eventId").getAsLong());
            poll.setSessionId(sessionId != null && !sessionId.isJsonNull() ? sessionId.getAsLong() : 0L);
            poll.setData(data);
            poll.setHidden(false);
            poll.setSyncedAt(new Date());
            return poll;
        })
                .flatMap(poll -> entityStore.upsert(poll))
                .ignoreElement();
    }

    /**
     * In the order of the surveys' ids; a survey whose data has no title is listed by an empty one.
     */
    @Override
    public Observable<List<String>> getSurveyTitles(long eventId, long sessionId) {
        return entityStore.select(PollEntity.class)
                .where(PollEntity.EVENT_ID.eq(eventId))
                .and(PollEntity.SESSION_ID.eq(sessionId))
                .and(PollEntity.HIDDEN.eq(false))
                .orderBy(PollEntity.ID.asc())
                .get()
                .observableResult()
                .map(result -> {
                    final List<String> titles = new ArrayList<>();
                    for (final PollEntity poll : result.toList()) {
                        final JsonElement title = new JsonParser().parse(poll.getData()).getAsJsonObject().get("title");
                        titles.add(title != null && !title.isJsonNull() ? title.getAsString() : "");
                    }
                    return titles;
                });
    }
}
