/*
 * Opens the requery-backed SQLite database and builds every data source on one reactive entity
 * store. Each source gets whichever shared parts it needs: the change tracker, the schema version,
 * the current-locale source and a single-thread scheduler. The constructor does all of this
 * wiring, and the getters only return the prepared objects. applyBatch passes a list of
 * completables to the transaction runner, and close shuts down the executor, the cache and the
 * database.
 */
package com.allenex.eventicious.db;

import android.content.Context;

import com.allenex.eventicious.db.entities.DatabaseModel;

import io.reactivex.schedulers.Schedulers;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.reactivex.ReactiveSupport;
import io.requery.sql.EntityDataStore;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EventDatabase implements DatabaseComponent {
    private final CachingDatabaseHelper database;
    private final ReactiveEntityStore<Object> entityStore;
    private final EventDatabase2.EventQuery feedbackDataSource;
    private final EventDatabase2.MembershipStore speakerDataSource;
    private final EventDatabase2.AttendeeDao2 sessionDataSource;
    private final EventDatabase2.SessionRows scheduleDataSource;
    private final EventDatabase2.TrackDao noteDataSource;
    private final EventDatabase2.Advertisements ratingDataSource;
    private final EventDatabase2.SurveyDao pollDataSource;
    private final EventDatabase2.MapDao placeDataSource;
    private final EventDatabase2.QuestionDao questionDataSource;
    private final EventDatabase2.AttendeeDao attendeeDataSource;
    private final EventDatabase2.EventDao contactDataSource;
    private final EventDatabase2.FavoritesRepo dataSourceLegacy;
    private final EventDatabase2.ChatDao mediaDataSource;
    private final EventDatabase2.PhotoRepository eventDataSource;
    private final EventDatabase2.ScheduleDao locationDataSource;
    private final EventDatabase2.SpeakerDao speakerStore;
    /**
     * A single worker thread, so work scheduled on ioScheduler runs one task at a time in the
     * order it was submitted.
     */
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    private final io.reactivex.Scheduler ioScheduler = Schedulers.from(ioExecutor);

    public EventDatabase(Context context) {
        database = createDatabase(
                context,
                DatabaseModel.model,
                "conference-db",
                9
        );
        // Wraps a blocking EntityDataStore, built over the helper's configuration, into the
        // reactive store that all the data sources share.
        entityStore = ReactiveSupport.toReactiveStore(new EntityDataStore<>(database.getConfiguration()));

        // One tracker and one schema version are shared by every source that takes them.
        final EntityChangeTracker changeTracker = new EntityChangeTracker(database);
        final SchemaVersion schemaVersion = createSchemaVersion();

        // Built first because several of the later sources take it to look up the event's current
        // locale.
        feedbackDataSource = new FeedbackDataSource(entityStore, ioScheduler);
        speakerDataSource = new EventInfoStore(entityStore, ioScheduler);
        sessionDataSource = new RecordStore(entityStore);
        scheduleDataSource = new ScheduleDataSource(entityStore, schemaVersion, feedbackDataSource, changeTracker);
        noteDataSource = new NoteDataSource(entityStore, schemaVersion, feedbackDataSource);
        ratingDataSource = new AdvertisementStore(entityStore, schemaVersion, feedbackDataSource);
        pollDataSource = new PollDataSource(entityStore, schemaVersion, feedbackDataSource);
        placeDataSource = new PlaceDataSource(entityStore, changeTracker);
        questionDataSource = new QuestionDataSource(entityStore, schemaVersion);
        attendeeDataSource = new AttendeeDataSource(entityStore, schemaVersion, feedbackDataSource, changeTracker);
        contactDataSource = new ContactDataSource(entityStore, changeTracker);
        dataSourceLegacy = new FavoriteStore(entityStore, changeTracker, ioScheduler);
        mediaDataSource = new ChatRoomRepository(entityStore, ioScheduler, changeTracker);
        eventDataSource = new ContactStore(entityStore, feedbackDataSource);
        locationDataSource = new LinkStore(entityStore, schemaVersion, feedbackDataSource);
        speakerStore = new SpeakerStore(entityStore);
    }

    @Override
    public EventDatabase2.EventQuery eventQuery() {
        return feedbackDataSource;
    }

    @Override
    public EventDatabase2.MembershipStore membershipStore() {
        return speakerDataSource;
    }

    @Override
    public EventDatabase2.AttendeeDao2 attendeeDao2() {
        return sessionDataSource;
    }

    @Override
    public EventDatabase2.SessionRows sessionDao() {
        return scheduleDataSource;
    }

    @Override
    public EventDatabase2.TrackDao trackDao() {
        return noteDataSource;
    }

    @Override
    public EventDatabase2.Advertisements advertisementDao() {
        return ratingDataSource;
    }

    @Override
    public EventDatabase2.SurveyDao getSurveys() {
        return pollDataSource;
    }

    @Override
    public EventDatabase2.MapDao mapDao() {
        return placeDataSource;
    }

    @Override
    public EventDatabase2.QuestionDao getQuestions() {
        return questionDataSource;
    }

    @Override
    public EventDatabase2.AttendeeDao attendeeDao() {
        return attendeeDataSource;
    }

    @Override
    public EventDatabase2.EventDao eventDao() {
        return contactDataSource;
    }

    @Override
    public EventDatabase2.FavoritesRepo favoritesRepo() {
        return dataSourceLegacy;
    }

    @Override
    public EventDatabase2.ChatDao chatDao() {
        return mediaDataSource;
    }

    @Override
    public EventDatabase2.PhotoRepository photoRepository() {
        return eventDataSource;
    }

    @Override
    public EventDatabase2.ScheduleDao locationDao() {
        return locationDataSource;
    }

    @Override
    public EventDatabase2.SpeakerDao speakerDao() {
        return speakerStore;
    }

    @Override
    public io.reactivex.Scheduler scheduler() {
        return ioScheduler;
    }

    @Override
    public io.reactivex.Completable applyBatch(List<io.reactivex.Completable> job) {
        // Hands the jobs, the shared store and ioScheduler to DatabaseTransactions.runTransaction.
        return DatabaseTransactions.runTransaction(
                entityStore,
                ioScheduler,
                job
        );
    }

    @Override
    public void close() {
        // shutdown refuses new tasks but doesn't wait for queued ones before the cache is cleared
        // and the database closed; the executor then rejects work scheduled on ioScheduler.
        ioExecutor.shutdown();
        database.getEntityCache().clear();
        database.close();
    }

    private static CachingDatabaseHelper createDatabase(
            Context context,
            io.requery.meta.EntityModel model,
            String databaseName,
            int version
    ) {
        final CachingDatabaseHelper database = new CachingDatabaseHelper(
                context, model, databaseName, version
        );
        // Logging is switched off before the helper is returned.
        database.setLoggingEnabled(false);

        return database;
    }

    private static SchemaVersion createSchemaVersion() {
        // Uses the builder's defaults, so the version is 999.
        return new SchemaVersion.SchemaVersionBuilder().build();
    }
}
