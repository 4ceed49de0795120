/*
 * Keeps per-event rows for the event record, its content locales and the current locale, each
 * looked up by event ID plus a locale or language string. getCurrentLocale is the stream the other
 * data sources subscribe to before scoping their queries. saveCurrentLocale replaces that row
 * rather than adding a second one. The store and scheduler are also passed to BatchWriter.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.ContentLocaleEntity;
import com.allenex.eventicious.db.entities.ContentLocaleRecord;
import com.allenex.eventicious.db.entities.CurrentLocaleEntity;
import com.allenex.eventicious.db.entities.CurrentLocaleRecord;
import com.allenex.eventicious.db.entities.EventEntity2;
import com.allenex.eventicious.db.entities.EventRecord;

import io.reactivex.internal.functions.Functions;
import io.reactivex.Single;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.reactivex.ReactiveResult;

import java.util.List;

final class FeedbackDataSource extends BatchWriter implements EventDatabase2.EventQuery {
    private final ReactiveEntityStore<Object> entityStore;

    FeedbackDataSource(ReactiveEntityStore<Object> entityStore, io.reactivex.Scheduler scheduler) {
        super(entityStore, scheduler);

        this.entityStore = entityStore;
    }

    @Override
    public io.reactivex.Maybe<EventEntity2> getEvent(long eventId, String query) {
        // Empty when no row matches both the event and the locale; the identity map only retypes
        // the record Maybe as EventEntity2.
        return entityStore
                .select(EventRecord.class)
                .where(EventRecord.EVENT_ID.eq(eventId))
                .and(EventRecord.LOCALE.eq(query))
                .get()
                .maybe()
                .map(Functions.identity());
    }

    @Override
    public io.reactivex.Completable deleteEvent(long eventId, String query) {
        // single() emits the count of deleted rows, which ignoreElement then drops.
        return entityStore
                .delete(EventRecord.class)
                .where(EventRecord.EVENT_ID.eq(eventId))
                .and(EventRecord.LOCALE.eq(query))
                .get()
                .single()
                .ignoreElement();
    }

    @Override
    public io.reactivex.Completable insertEvent(EventEntity2 event) {
        // The cast runs when insertEvent is called, so an argument that isn't an EventRecord
        // throws ClassCastException before any Completable exists.
        return entityStore.insert((EventRecord) event).ignoreElement();
    }

    @Override
    public io.reactivex.Maybe<ContentLocaleEntity> findContentLocale(long eventId, String query) {
        return entityStore
                .select(ContentLocaleRecord.class)
                .where(ContentLocaleRecord.EVENT_ID.eq(eventId))
                .and(ContentLocaleRecord.LOCALE.eq(query))
                .get()
                .maybe()
                .map(Functions.identity());
    }

    @Override
    public io.reactivex.Maybe<ContentLocaleEntity> findByAppLocale(long eventId, String query) {
        // Matches the LANGUAGE column, whereas findContentLocale matches LOCALE.
        return entityStore
                .select(ContentLocaleRecord.class)
                .where(ContentLocaleRecord.EVENT_ID.eq(eventId))
                .and(ContentLocaleRecord.LANGUAGE.eq(query))
                .get()
                .maybe()
                .map(Functions.identity());
    }

    @Override
    public Single<List<ContentLocaleEntity>> getContentLocales(long eventId) {
        // Runs the blocking query when subscribed; castList retypes the list of records.
        return Single.fromCallable(() -> entityStore.select(ContentLocaleRecord.class)
                .where(ContentLocaleRecord.EVENT_ID.eq(eventId))
                .get()
                .toList())
                .map(DatabaseTransactions::castList);
    }

    @Override
    public io.reactivex.Completable deleteOtherContentLocales(long eventId, String query, String name) {

        // Removes the event's content locales of that language other than name: with language "en"
        // and name "en-US", an "en-GB" row is deleted and the "en-US" row stays.
        return entityStore.delete(ContentLocaleRecord.class)
                .where(ContentLocaleRecord.EVENT_ID.eq(eventId))
                .and(ContentLocaleRecord.LANGUAGE.eq(query))
                .and(ContentLocaleRecord.LOCALE.ne(name))
                .get()
                .single()
                .ignoreElement();
    }

    @Override
    public io.reactivex.Completable upsertContentLocale(ContentLocaleEntity locale) {
        return entityStore.upsert((ContentLocaleRecord) locale).ignoreElement();
    }

    @Override
    public io.reactivex.Observable<CurrentLocaleEntity> getCurrentLocale(long eventId) {
        // Limited to one row and flattened from the result into its records, so it emits the
        // stored locale, or nothing for an event that has none.
        return entityStore
                .select(CurrentLocaleRecord.class)
                .where(CurrentLocaleRecord.EVENT_ID.eq(eventId))
                .limit(1)
                .get()
                .observableResult()
                .flatMap(ReactiveResult::observable);
    }

    @Override
    public io.reactivex.Maybe<CurrentLocaleEntity> findCurrentLocale(long eventId) {
        return entityStore
                .select(CurrentLocaleRecord.class)
                .where(CurrentLocaleRecord.EVENT_ID.eq(eventId))
                .get()
                .maybe()
                .map(Functions.identity());
    }

    /**
     * Replaces the stored locale of the event, or inserts it when there is none yet.
     */
    @Override
    public io.reactivex.Completable saveCurrentLocale(CurrentLocaleEntity locale) {
        // If a row exists, every row for the event is deleted and the new one is inserted. If none
        // exists, switchIfEmpty inserts the new row directly. Either branch ends as a completed
        // Completable.
        final io.reactivex.Completable save = findCurrentLocale(locale.getEventId())
                .flatMap(le -> entityStore
                        .delete(CurrentLocaleRecord.class)
                        .where(CurrentLocaleRecord.EVENT_ID.eq(le.getEventId()))
                        .get()
                        .single()
                        .flatMap(oi -> entityStore.insert((CurrentLocaleRecord) locale))
                        .toMaybe())
                .switchIfEmpty(entityStore.insert((CurrentLocaleRecord) locale).toMaybe())
                .flatMapCompletable(b -> io.reactivex.Completable.complete());
        // In a transaction, so that two saves at once (a sign-in's update and the chat's start)
        // don't both insert; within the update's batch it is part of the batch's transaction.
        return io.reactivex.Completable.defer(() -> entityStore.toBlocking().transaction().active() ? save
                : io.reactivex.Completable.fromAction(() -> entityStore.toBlocking().runInTransaction(() -> {
                    // Blocks the transaction's thread until the save finishes, so its delete and
                    // insert run inside that transaction.
                    save.blockingAwait();
                    return null;
                })));
    }
}
