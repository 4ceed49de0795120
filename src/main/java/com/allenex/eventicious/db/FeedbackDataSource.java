package com.allenex.eventicious.db;

import com.allenex.eventicious.db.entities.ContentLocaleEntity;
import com.allenex.eventicious.db.entities.ContentLocaleRecord;
import com.allenex.eventicious.db.entities.CurrentLocaleEntity;
import com.allenex.eventicious.db.entities.CurrentLocaleRecord;
import com.allenex.eventicious.db.entities.EventEntity2;
import com.allenex.eventicious.db.entities.EventRecord;

import io.reactivex.internal.functions.Functions;
import io.reactivex.s;
import io.requery.b.b;
import io.requery.b.d;

import java.util.List;

/**
 * Event and locale lookups. Several other data sources take this instance to find an event's
 * current locale.
 */
final class FeedbackDataSource extends BatchWriter implements DataSources.EventQuery {
    private final b<Object> entityStore;

    FeedbackDataSource(b<Object> entityStore, io.reactivex.r scheduler) {
        super(entityStore, scheduler);

        this.entityStore = entityStore;
    }

    @Override
    public io.reactivex.i<EventEntity2> findEvent(long eventId, String query) {
        return entityStore
                .a(EventRecord.class)
                .a_(EventRecord.EVENT_ID.b(eventId))
                .a(EventRecord.LOCALE.b(query))
                .a()
                .f()
                .e(Functions.a());
    }

    /**
     * Removes the event only in the given locale, so rows in other locales stay.
     */
    @Override
    public io.reactivex.a_2 deleteEvent(long eventId, String query) {
        return entityStore
                .b(EventRecord.class)
                .a_(EventRecord.EVENT_ID.b(eventId))
                .a(EventRecord.LOCALE.b(query))
                .a()
                .a()
                .b();
    }

    @Override
    public io.reactivex.a_2 insertEvent(EventEntity2 event) {
        // Expects an EventRecord. Any other EventEntity2 implementation fails the cast.
        return entityStore.a((EventRecord) event).b();
    }

    @Override
    public io.reactivex.i<ContentLocaleEntity> findContentLocale(long eventId, String query) {
        return entityStore
                .a(ContentLocaleRecord.class)
                .a_(ContentLocaleRecord.EVENT_ID.b(eventId))
                .a(ContentLocaleRecord.LOCALE.b(query))
                .a()
                .f()
                .e(Functions.a());
    }

    @Override
    public io.reactivex.i<ContentLocaleEntity> findContentLocaleByLanguage(long eventId, String query) {
        return entityStore
                .a(ContentLocaleRecord.class)
                .a_(ContentLocaleRecord.EVENT_ID.b(eventId))
                .a(ContentLocaleRecord.LANGUAGE.b(query))
                .a()
                .f()
                .e(Functions.a());
    }

    @Override
    public s<List<ContentLocaleEntity>> getContentLocales(long eventId) {
        // Rows are cast to the ContentLocaleEntity list type by DatabaseTransactions.castList.
        return s.b(() -> entityStore.a(ContentLocaleRecord.class)
                .a_(ContentLocaleRecord.EVENT_ID.b(eventId))
                .a()
                .a())
                .e(DatabaseTransactions::castList);
    }

    @Override
    public io.reactivex.a_2 deleteOtherContentLocales(long eventId, String query, String name) {

        // Deletes only within one event and one language.
        return entityStore.b(ContentLocaleRecord.class)
                .a_(ContentLocaleRecord.EVENT_ID.b(eventId))
                .a(ContentLocaleRecord.LANGUAGE.b(query))
                .a(ContentLocaleRecord.LOCALE.c(name))
                .a()
                .a()
                .b();
    }

    @Override
    public io.reactivex.a_2 upsertContentLocale(ContentLocaleEntity locale) {
        // Expects a ContentLocaleRecord. Any other implementation fails the cast.
        return entityStore.c((ContentLocaleRecord) locale).b();
    }

    @Override
    public io.reactivex.l<CurrentLocaleEntity> observeCurrentLocale(long eventId) {
        return entityStore
                .a(CurrentLocaleRecord.class)
                .a_(CurrentLocaleRecord.EVENT_ID.b(eventId))
                .a(1)
                .a()
                .h()
                .b(d::g);
    }

    @Override
    public io.reactivex.i<CurrentLocaleEntity> findCurrentLocale(long eventId) {
        return entityStore
                .a(CurrentLocaleRecord.class)
                .a_(CurrentLocaleRecord.EVENT_ID.b(eventId))
                .a()
                .f()
                .e(Functions.a());
    }

    /**
     * Replaces the stored locale of the event, or inserts it when there is none yet.
     */
    @Override
    public io.reactivex.a_2 saveCurrentLocale(CurrentLocaleEntity locale) {
        // Rows are deleted by the found record's event ID, which equals locale.getEventId()
        // because of the lookup. The result is then reduced to plain completion.
        return findCurrentLocale(locale.getEventId())
                .a(le -> entityStore
                        .b(CurrentLocaleRecord.class)
                        .a_(CurrentLocaleRecord.EVENT_ID.b(le.getEventId()))
                        .a()
                        .a()
                        .a(oi -> entityStore.a((CurrentLocaleRecord) locale))
                        .c())
                .a(entityStore.a((CurrentLocaleRecord) locale).c())
                .d(b -> io.reactivex.a_2.a());
    }
}
