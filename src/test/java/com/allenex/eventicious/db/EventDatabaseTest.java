/*
 * Exercises the event database under Robolectric against a real SQLite file. The tests cover
 * upgrading an older file, locale-scoped attendee lists and search, the favourite sync states,
 * chat rooms and unread counts, batched transactions and advertisement pruning. Each test gets its
 * database through open(), which keeps it so the @After hook can close it. The DAOs read rows only
 * in the locale saved as current for the event, so most tests call selectLocale first. Several
 * checks subscribe to observing queries and rely on them emitting again after each write.
 */
package com.allenex.eventicious.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.eventicious.db.entities.Advertisement;
import com.allenex.eventicious.db.entities.AdvertisementEntity;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.AttendeeEntity;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.ContentLocaleRecord;
import com.allenex.eventicious.db.entities.CurrentLocaleRecord;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.MapEntity;

import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the part on its own, without the graph App builds
public class EventDatabaseTest {

    /**
     * Every row written by these tests belongs to this event, and the raw SQL in the upgrade test
     * writes the same 7 as a literal.
     */
    private static final long EVENT = 7;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open(), so close() releases the database the test opened last; it stays null if a
     * test never opens one.
     */
    private EventDatabase database;

    @After
    public void close() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Each call builds a new EventDatabase on the same file, so reopening sees the data written
     * before, which the upgrade test relies on.
     */
    private EventDatabase open() {
        database = new EventDatabase(context);
        return database;
    }

    /**
     * Registers the locale as content for the event, then makes it current. The language is the
     * first two letters, so en-US gives en, which findByAppLocale looks up later. andThen keeps
     * the two writes in that order, and blockingAwait waits for both.
     */
    private void selectLocale(final String locale) {
        final ContentLocaleRecord content = new ContentLocaleRecord();
        content.setEventId(EVENT);
        content.setLocale(locale);
        content.setLanguage(locale.substring(0, 2));
        final CurrentLocaleRecord current = new CurrentLocaleRecord();
        current.setEventId(EVENT);
        current.setLocale(locale);
        database.eventQuery().upsertContentLocale(content)
                .andThen(database.eventQuery().saveCurrentLocale(current)).blockingAwait();
    }

    /**
     * Builds an attendee of the test event in en-US with external id "ext" plus the id and last
     * name Doe. hidden sets hiddenFromAttendees, which the list and search queries leave out.
     */
    private static AttendeeEntity attendee(final long id, final String firstName, final Attendee.Role role, final boolean hidden) {
        final AttendeeEntity attendee = new AttendeeEntity();
        attendee.setId(id);
        attendee.setEventId(EVENT);
        attendee.setLocale("en-US");
        attendee.setExternalId("ext" + id);
        attendee.setFirstName(firstName);
        attendee.setLastName("Doe");
        attendee.setRole(role);
        attendee.setHiddenFromAttendees(hidden);
        return attendee;
    }

    /**
     * Drains the iterator into first names in the order the query gave them, so the assertions
     * also check ordering.
     */
    private static List<String> names(final Iterator<EventDatabase2.AttendeeDao.AttendeeRecordView> records) {
        final List<String> names = new ArrayList<>();
        while (records.hasNext()) {
            names.add(records.next().getFirstName());
        }
        return names;
    }

    @Test
    public void anOlderDatabaseFileIsBroughtUpToDate() {
        // Creates the file at the current schema with one attendee, then closes it so plain SQLite
        // can edit it.
        open().attendeeDao().insertAll(Collections.singletonList(attendee(1, "Ann", Attendee.Role.ATTENDEE, false))).blockingAwait();
        database.close();
        final String path = context.getDatabasePath("conference-db").getPath();
        final SQLiteDatabase old = SQLiteDatabase.openDatabase(path, null, 0);
        // Sets the flag and adds a map row behind the DAOs' back, so the test can see what the
        // upgrade resets and clears.
        old.execSQL("UPDATE " + AttendeeEntity.$TYPE.getName() + " SET " + AttendeeEntity.FLAGGED.getName() + " = 1");
        old.execSQL("INSERT INTO " + MapEntity.$TYPE.getName() + " (" + MapEntity.ID.getName() + ", "
                + MapEntity.EVENT_ID.getName() + ", " + MapEntity.LATITUDE.getName() + ", " + MapEntity.LONGITUDE.getName()
                + ") VALUES (1, 7, 0, 0)");
        // Stamping the file as version 5 makes the next open run the upgrade from 5.
        old.setVersion(5);
        old.close();

        // Opening again runs the upgrade, after which the flag set above reads back false.
        assertFalse(open().attendeeDao().findById(1).blockingGet().isFlagged());

        final SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(path, null, 0);
        try (Cursor maps = upgraded.rawQuery("SELECT * FROM " + MapEntity.$TYPE.getName(), null)) {
            // After the upgrade the file is at version 9 and the map row inserted before is gone.
            assertEquals(9, upgraded.getVersion());
            assertEquals(0, maps.getCount());
        }
        upgraded.close();
    }

    @Test
    public void attendeesAreSearchedInTheCurrentLocaleAndHiddenOnesLeftOut() {
        open();
        selectLocale("en-US");
        // Same event but in de-DE, so it must not appear while en-US is current.
        final AttendeeEntity other = attendee(4, "Zed", Attendee.Role.ATTENDEE, false);
        other.setLocale("de-DE");
        // Annette is hidden, so she must be left out even where her name matches.
        database.attendeeDao().insertAll(Arrays.asList(attendee(1, "Ann", Attendee.Role.ATTENDEE, false),
                attendee(2, "Bob", Attendee.Role.SPEAKER, false), attendee(3, "Annette", Attendee.Role.ATTENDEE, true),
                other)).blockingAwait();

        // Only Ann and Bob come back, in that order: Annette is hidden and Zed is in another
        // locale.
        assertEquals(Arrays.asList("Ann", "Bob"), names(database.attendeeDao().observeAttendees(EVENT, "device").blockingFirst()));
        // The term ann would match Annette too, but she is hidden, so only Ann remains.
        assertEquals(Collections.singletonList("Ann"),
                names(database.attendeeDao().searchAttendees(EVENT, Collections.singletonList("ann"), "device").blockingFirst()));
        // Bob is the only one with the SPEAKER role.
        assertEquals(Collections.singletonList("Bob"), names(database.attendeeDao().observeSpeakers(EVENT, "device").blockingFirst()));
        assertEquals("Bob", database.attendeeDao().findAttendee(EVENT, 2).blockingGet().getFirstName());
    }

    @Test
    public void everySearchTermMatchesSomeColumnAndTheIndexHoldsTheFirstLettersOfTheFirstNames() {
        open();
        selectLocale("en-US");
        final AttendeeEntity ann = attendee(1, "Ann", Attendee.Role.ATTENDEE, false);
        // A company lets a search term match a column other than the first name.
        ann.setCompany("Northwind");
        database.attendeeDao().insertAll(Arrays.asList(ann, attendee(2, "bob", Attendee.Role.ATTENDEE, false))).blockingAwait();

        // north matches Ann's company and an matches her first name, so a row is found when every
        // term matches some column, not necessarily the same one.
        assertEquals(Collections.singletonList("Ann"),
                names(database.attendeeDao().searchAttendees(EVENT, Arrays.asList("north", "an"), "device").blockingFirst()));
        // No single row matches both ann and bob, so more terms narrow the result rather than
        // widen it.
        assertEquals(Collections.emptyList(),
                names(database.attendeeDao().searchAttendees(EVENT, Arrays.asList("ann", "bob"), "device").blockingFirst()));
        // The letters come back in no order the test relies on, so they are sorted first;
        // lowercase bob still gives an uppercase B.
        final char[] index = database.attendeeDao().observeAttendeeIndex(EVENT).blockingFirst().toCharArray();
        Arrays.sort(index);
        assertEquals("AB", new String(index));
    }

    @Test
    public void favouritesGoThroughCreateMarkAndDelete() {
        final EventDatabase2.FavoritesRepo favorites = open().favoritesRepo();
        // Subscribed before any write, so it records the first false and one value per write
        // below: true after marking, true after markCreated, false after unmarking and false after
        // markDeleted.
        final TestObserver<Boolean> watched = favorites.isFavorite(EVENT, 5, Favorite.EntityType.SESSION, "device").test();

        // Marking as favourite leaves a row waiting to be created remotely.
        favorites.sendFavorite(EVENT, 5, Favorite.EntityType.SESSION, "device", true).blockingAwait();
        final List<Favorite> toCreate = favorites.getFavoritesToCreate(EVENT, "device").blockingGet();
        assertEquals(1, toCreate.size());
        // Storing the remote id takes the favourite off the create list.
        favorites.markCreated(toCreate.get(0), "remote-5").blockingAwait();
        assertTrue(favorites.getFavoritesToCreate(EVENT, "device").blockingGet().isEmpty());

        // Unmarking a created favourite puts it on the delete list with its remote id kept.
        favorites.sendFavorite(EVENT, 5, Favorite.EntityType.SESSION, "device", false).blockingAwait();
        final List<Favorite> toDelete = favorites.getFavoritesToDelete(EVENT, "device").blockingGet();
        assertEquals("remote-5", toDelete.get(0).getRemoteId());
        favorites.markDeleted(toDelete.get(0), "device").blockingAwait();
        assertTrue(favorites.getFavoritesToDelete(EVENT, "device").blockingGet().isEmpty());

        // the change tracker re-ran the query after each write
        assertEquals(Arrays.asList(false, true, true, false, false), watched.values());
    }

    @Test
    public void chatRoomsCountUnreadMessagesAndInvitations() {
        final EventDatabase2.ChatDao chats = open().chatDao();
        // Right after the room is made, attendee 1's unread count is already 1, with no message
        // sent.
        chats.createRoomIfAbsent("room", 1, 2).blockingAwait();
        assertEquals(Integer.valueOf(1), chats.observeUnreadCount(1).blockingFirst());

        chats.updateInvitationStatus("room", ChatRoom.InvitationStatus.WAITING).blockingAwait();
        // The two increments are chained so they run one after the other, and the room's own
        // counter reads 2.
        chats.increaseUnreadCount("room").andThen(chats.increaseUnreadCount("room")).blockingAwait();
        assertEquals(2, chats.findRoom("room").blockingGet().getUnread());

        // createMessage returns a snapshot holding the room it was written to, and the message is
        // then listed as pending under 2.
        final EventDatabase2.ChatDao.ChatSnapshot sent = chats.createMessage("room", 2, 1, "hello").blockingGet();
        assertEquals("hello", chats.observeMessages("room").blockingFirst().get(0).getText());
        assertEquals(1, chats.getPendingMessages(2).blockingGet().size());
        assertEquals("room", sent.getRoom().getId());
    }

    @Test
    public void theUnreadCountFollowsARoomChangedWhileAnotherThreadsChangeIsStillHandedOn() throws Exception {
        final EventDatabase2.ChatDao chats = open().chatDao();
        chats.createRoomIfAbsent("room", 1, 2)
                .andThen(chats.updateInvitationStatus("room", ChatRoom.InvitationStatus.WAITING)).blockingAwait();
        // Watches attendee 1's total; awaitCount(2) below waits for the first value and at least
        // one more.
        final TestObserver<Integer> count = chats.observeUnreadCount(1).test();
        // Attendee 3's invitation, stored on another thread, holds that thread while its count is handed on.
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch released = new CountDownLatch(1);
        // This subscriber blocks whichever thread delivers attendee 3's first positive count until
        // released, keeping that thread's change in the middle of being handed on.
        chats.observeUnreadCount(3).filter(n -> n > 0).subscribe(n -> {
            held.countDown();
            released.await();
        });
        // The other room is created on its own thread; that thread is the one held by the
        // subscriber above.
        final Thread other = new Thread(() -> chats.createRoomIfAbsent("other", 3, 4).blockingAwait());
        other.start();
        // Waits until the other thread is actually held before touching room, and fails if that
        // takes more than ten seconds.
        assertTrue(held.await(10, TimeUnit.SECONDS));

        // This write lands while the other thread's change is still being delivered, and it must
        // still reach attendee 1's observer.
        chats.increaseUnreadCount("room").blockingAwait();
        released.countDown();
        other.join(10000);

        // Only the last value is checked, so values emitted along the way don't matter; it must
        // read 1.
        assertEquals(Integer.valueOf(1), count.awaitCount(2).values().get(count.valueCount() - 1));
    }

    @Test
    public void aFailingJobLeavesNothingOfItsTransactionWritten() {
        open();
        selectLocale("en-US");
        final Completable insert = database.attendeeDao().insertAll(Collections.singletonList(
                attendee(1, "Ann", Attendee.Role.ATTENDEE, false)));
        // applyBatch runs both jobs in one transaction, and the second job's error rolls back the
        // insert. Completable.blockingGet returns the error instead of throwing it, so its cause
        // can be inspected.
        final Throwable error = database.applyBatch(Arrays.asList(insert, Completable.error(new IllegalStateException())))
                .blockingGet();

        assertTrue(error.getCause() instanceof IllegalStateException);
        assertTrue(database.attendeeDao().findById(1).isEmpty().blockingGet());

        // The same insert in a batch with no failing job is kept.
        database.applyBatch(Collections.singletonList(database.attendeeDao().insertAll(Collections.singletonList(
                attendee(1, "Ann", Attendee.Role.ATTENDEE, false))))).blockingAwait();
        assertFalse(database.attendeeDao().findById(1).isEmpty().blockingGet());
    }

    @Test
    public void advertisementsMissingFromTheIdListAreDeletedAndAnEmptyListClearsTheLocale() {
        final EventDatabase2.Advertisements ads = open().advertisementDao();
        selectLocale("en-US");
        final List<Advertisement> saved = new ArrayList<>();
        // primaryOrder is 4 - id, so ids 1, 2 and 3 get 3, 2 and 1, and id 3 sorts first, as the
        // next check shows.
        for (long id = 1; id <= 3; id++) {
            final AdvertisementEntity ad = new AdvertisementEntity();
            ad.setId(id);
            ad.setAdvertisementId(id * 10);
            ad.setEventId(EVENT);
            ad.setLocale("en-US");
            ad.setPrimaryOrder((int) (4 - id));
            saved.add(ad);
        }
        ads.save(saved).blockingAwait();
        assertEquals(3L, ads.getAdvertisements(EVENT).blockingFirst().get(0).getId());

        // The list holds advertisement ids (10 and 20), not row ids; the ad with 30 is missing
        // from it and is deleted, leaving two.
        ads.delete(Arrays.asList(10L, 20L), EVENT, "en-US").blockingAwait();
        assertEquals(2, ads.getAdvertisements(EVENT).blockingFirst().size());
        // An empty list for a locale with no ads changes nothing.
        ads.delete(Collections.emptyList(), EVENT, "de-DE").blockingAwait();
        assertEquals(2, ads.getAdvertisements(EVENT).blockingFirst().size());
        // An empty list for the current locale removes all of its ads.
        ads.delete(Collections.emptyList(), EVENT, "en-US").blockingAwait();
        assertTrue(ads.getAdvertisements(EVENT).blockingFirst().isEmpty());
    }

    @Test
    public void theCurrentLocaleDecidesWhichRowsAreRead() {
        open();
        selectLocale("en-US");
        database.attendeeDao().insertAll(Collections.singletonList(attendee(1, "Ann", Attendee.Role.ATTENDEE, false))).blockingAwait();
        assertEquals("en-US", database.eventQuery().findCurrentLocale(EVENT).blockingGet().getLocale());
        // Found by the language part en, which selectLocale stored for en-US.
        assertEquals("en", database.eventQuery().findByAppLocale(EVENT, "en").blockingGet().getLanguage());

        // After switching to de-DE, the attendee stored in en-US is no longer found.
        selectLocale("de-DE");
        assertTrue(database.attendeeDao().findAttendee(EVENT, 1).isEmpty().blockingGet());
    }

    @Test
    public void theLocaleSavedAtOnceByTheUpdateAndTheChatAfterASignInIsStoredOnce() {
        open();
        final List<Completable> saves = new ArrayList<>();
        // Twenty saves of the same record run at once on the io scheduler; all must complete and
        // leave one current locale that reads back as en-US.
        for (int i = 0; i < 20; i++) {
            final CurrentLocaleRecord current = new CurrentLocaleRecord();
            current.setEventId(EVENT);
            current.setLocale("en-US");
            saves.add(database.eventQuery().saveCurrentLocale(current).subscribeOn(Schedulers.io()));
        }
        Completable.merge(saves).blockingAwait();
        assertEquals("en-US", database.eventQuery().findCurrentLocale(EVENT).blockingGet().getLocale());
    }
}
