/*
 * Tests that updateEvent fills the database from the event bundle, and that on a second update
 * with an unchanged bundle nothing is written. The fixture is rebuilt before each test. Some rows
 * are checked through the DAOs, and count opens the "conference-db" file with SQLite to count rows
 * in the map and advertisement tables.
 */
package com.allenex.eventicious.services.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.ServicesFixture;

import io.reactivex.observers.TestObserver;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class EventSyncManagerTest {

    private ServicesFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ServicesFixture();
    }

    /**
     * Opens and closes its own connection on every call.
     */
    private long count(String table) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                fixture.context.getDatabasePath("conference-db").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            return android.database.DatabaseUtils.queryNumEntries(db, table);
        }
    }

    @Test
    public void updateFillsTheDatabaseFromANewerBundleOnly() throws Exception {
        final EventServices.CurrentEventActions sync = fixture.services.currentEventActions();
        // Subscribed before the first update, so each update's emitted event id is recorded.
        final TestObserver<Long> updated = sync.observeEventId().test();

        sync.updateEvent(1L).blockingAwait();

        updated.assertValue(1L);
        // The content locale chosen by the update keys the locale-dependent lookups below.
        final String locale = fixture.database.eventQuery().findCurrentLocale(1L).blockingGet().getLocale();
        final List<Session> sessions = fixture.database.sessionDao().observeSessions(1L).blockingFirst();
        assertEquals(3, sessions.size());
        // The first session carries its location, track and speaker, read through its relations.
        final Session keynote = sessions.get(0);
        assertEquals("Opening keynote", keynote.getTitle());
        assertEquals("Main hall", keynote.getLocations().get(0).getName());
        assertEquals("Product", keynote.getTracks().get(0).getTitle());
        assertEquals("Sokolova", keynote.getSpeakers().get(0).getAttendee().getLastName());
        assertEquals("Orlov", fixture.database.attendeeDao().findAttendeeByLocale(102L, locale).blockingGet().getLastName());
        // An attendee still awaiting approval is not stored.
        assertNull(fixture.database.attendeeDao().findAttendeeByLocale(103L, locale).blockingGet());
        assertEquals(1, count("EventMap"));
        assertEquals(1, count("IndoorMap"));
        assertEquals(1, count("MapInfo"));
        assertEquals(1, count("Advertisement"));
        // The settings stored for the event and locale hold ten components.
        assertEquals(10, fixture.services.settingsStorage().loadSettings(1L, locale).blockingGet().getComponents().size());

        // The bundle is unchanged, so the loads find the stored event up to date and write nothing.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                fixture.context.getDatabasePath("conference-db").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // Removes the one MapInfo row behind the sync's back.
            db.delete("MapInfo", null, null);
        }
        sync.updateEvent(1L).blockingAwait();

        // The second update still reports the event id.
        updated.assertValues(1L, 1L);
        // MapInfo stays empty. A rewrite from the bundle would have restored its one row.
        assertEquals(0, count("MapInfo"));
    }
}
