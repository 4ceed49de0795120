package com.allenex.eventicious.db;

import android.content.Context;

import com.allenex.eventicious.db.entities.DatabaseModel;

import io.reactivex.f.a;
import io.requery.b.b;
import io.requery.b.f;
import io.requery.sql.p;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * Builds the database and every data source over one shared entity store and one shared change
 * tracker.
 */
public final class EventDatabase implements DatabaseComponent {
    private final CachingDatabaseHelper database;
    private final b<Object> entityStore;
    private final DataSources.EventQuery feedbackDataSource;
    private final DataSources.MembershipStore speakerDataSource;
    private final DataSources.AttendeeDao2 sessionDataSource;
    private final DataSources.SessionRows scheduleDataSource;
    private final DataSources.NoteDao noteDataSource;
    private final DataSources.AdvertisementDao ratingDataSource;
    private final DataSources.ScheduleDao pollDataSource;
    private final DataSources.PlaceDao placeDataSource;
    private final DataSources.QuestionDao questionDataSource;
    private final DataSources.AttendeeDao attendeeDataSource;
    private final DataSources.EventDao contactDataSource;
    private final DataSources.FavoriteDao dataSourceLegacy;
    private final DataSources.ChatDao mediaDataSource;
    private final DataSources.PhotoRepository eventDataSource;
    /**
     * One thread for the data sources that take it and for scheduler() and runInTransaction. Work
     * queued on it runs one job after another.
     */
    private final io.reactivex.r ioScheduler = a.a(Executors.newSingleThreadExecutor());

    public EventDatabase(Context context) {
        database = createDatabase(
                context,
                DatabaseModel.model,
                "conference-db",
                9
        );
        // All data sources below share this store, so their writes and reads go through the same
        // configuration.
        entityStore = f.a(new p<>(database.getStoreConfiguration()));

        // One tracker is shared, so a change made through any source reaches every observer built
        // on it.
        final EntityChangeTracker changeTracker = new EntityChangeTracker(database);
        final SchemaVersion schemaVersion = createSchemaVersion();

        // Built first because the schedule, note, advertisement, poll, attendee and contact-store
        // sources take it for locale lookups.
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
    }

    @Override
    public DataSources.EventQuery eventQuery() {
        return feedbackDataSource;
    }

    @Override
    public DataSources.MembershipStore membershipStore() {
        return speakerDataSource;
    }

    @Override
    public DataSources.AttendeeDao2 attendeeDao2() {
        return sessionDataSource;
    }

    @Override
    public DataSources.SessionRows sessionRows() {
        return scheduleDataSource;
    }

    @Override
    public DataSources.NoteDao noteDao() {
        return noteDataSource;
    }

    @Override
    public DataSources.AdvertisementDao advertisementDao() {
        return ratingDataSource;
    }

    @Override
    public DataSources.ScheduleDao scheduleDao() {
        return pollDataSource;
    }

    @Override
    public DataSources.PlaceDao placeDao() {
        return placeDataSource;
    }

    @Override
    public DataSources.QuestionDao questionDao() {
        return questionDataSource;
    }

    @Override
    public DataSources.AttendeeDao attendeeDao() {
        return attendeeDataSource;
    }

    @Override
    public DataSources.EventDao eventDao() {
        return contactDataSource;
    }

    @Override
    public DataSources.FavoriteDao favoriteDao() {
        return dataSourceLegacy;
    }

    @Override
    public DataSources.ChatDao chatDao() {
        return mediaDataSource;
    }

    @Override
    public DataSources.PhotoRepository photoRepository() {
        return eventDataSource;
    }

    @Override
    public io.reactivex.r scheduler() {
        return ioScheduler;
    }

    /**
     * Runs the jobs through the shared entity store on the same single-thread scheduler that the
     * data sources use.
     */
    @Override
    public io.reactivex.a_2 runInTransaction(List<io.reactivex.a_2> job) {
        return DatabaseTransactions.runTransaction(
                entityStore,
                ioScheduler,
                job
        );
    }

    @Override
    public void close() {
        database.getConfiguration().a();
    }

    private static CachingDatabaseHelper createDatabase(
            Context context,
            io.requery.meta.f model,
            String databaseName,
            int version
    ) {
        final CachingDatabaseHelper database = new CachingDatabaseHelper(
                context, model, databaseName, version
        );
        database.setLoggingEnabled(false);

        return database;
    }

    private static SchemaVersion createSchemaVersion() {
        return new SchemaVersion.SchemaVersionBuilder().build();
    }
}
