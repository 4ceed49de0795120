/*
 * Checks the event manager of the graph that TestApp builds, together with its auth operations: a
 * sign-in to the current event, a sign-out, an explicit update followed by a return to the
 * foreground, and which flow AuthFlowPresenter opens. Each test switches to event 1 first. Results
 * are then polled from the database or from the emitted component lists, because the work that
 * follows a sign-in or an update runs on background threads.
 */
package com.allenex.eventicious.services.components;

import static com.allenex.eventicious.services.components.ServicesFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.services.auth.AuthAction;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.eventicious.ui.auth.AuthFlowPresenter;

import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The current event with the sign-in, the app state and the updates it joins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CurrentEventTest {

    /**
     * A new fixture for each test, read from the application Robolectric creates for that test.
     */
    private ServicesFixture fixture;
    private EventServices.EventManager events;

    @Before
    public void setUp() {
        fixture = new ServicesFixture();
        events = fixture.services.eventManager();
    }

    @Test
    public void aSignInKeepsTheAttendeeAndFetchesTheProfileOfTheCurrentEvent() throws Exception {
        events.switchEvent(1L).blockingAwait();
        // Subscribed before the login, so the first recorded action is the login's own.
        final TestObserver<AuthAction> actions = fixture.auth.operations().authActions().test();

        // The ID the organizers sent as the server started.
        final EventEntity signedIn = fixture.auth.operations().login(1L, fixture.server.sentPin("101")).blockingGet();

        // The stored event carries the attendee who signed in, 101 for the PIN sent to attendee
        // 101.
        assertEquals(101L, signedIn.getAttendeeId());
        assertEquals("101", actions.values().get(0).getAccount());
        // The profile is fetched after login returns, so the stored first name is polled for.
        await(() -> "Anna".equals(fixture.database.eventDao().findById(1L).blockingGet().getFirstName()));
    }

    @Test
    public void aSignOutLeavesTheEventAsAGuestFindsIt() throws Exception {
        events.switchEvent(1L).blockingAwait();
        fixture.auth.operations().login(1L, fixture.server.sentPin("101")).blockingGet();
        final TestObserver<List<EventComponent>> components =
                events.observeCurrentEvent().blockingGet().observeComponents().test();
        // The staff's page is shown to Anna's group alone.
        await(() -> staffPageShown(components));

        // After the logout, event 1's stored row is gone and the component list is polled until
        // the staff page drops out.
        fixture.auth.operations().logout(1L, false).blockingAwait();

        assertNull(fixture.database.eventDao().findById(1L).blockingGet());
        await(() -> !staffPageShown(components));
    }

    /**
     * True only when the latest emitted list has the staff page; with nothing emitted yet it
     * counts as not shown.
     */
    private static boolean staffPageShown(TestObserver<List<EventComponent>> components) {
        final List<List<EventComponent>> lists = components.values();
        return !lists.isEmpty() && lists.get(lists.size() - 1).stream().anyMatch(component -> "Staff page".equals(component.getName()));
    }

    @Test
    public void anUpdateOfTheCurrentEventIsReadAgainAndAReturnToTheForegroundUpdatesIt() throws Exception {
        // A started activity, so stopping and starting it takes the app out of the foreground and
        // back.
        final ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        events.switchEvent(1L).blockingAwait();
        final TestObserver<List<EventComponent>> components =
                events.observeCurrentEvent().blockingGet().observeComponents().test();
        // Records each event id the current-event actions emit for an update.
        final TestObserver<Long> updates = fixture.services.currentEventActions().observeEventId().test();

        // As a registration does.
        fixture.services.currentEventActions().updateEvent(1L).blockingAwait();
        // Two lists: the first on subscribing, the second after the update had the event read
        // again.
        await(() -> components.valueCount() == 2);

        activity.stop();
        activity.start();
        // Restarting the activity must make another update emit, bringing the count to two.
        await(() -> updates.valueCount() == 2);
    }

    @Test
    public void quickstartIsOfferedWithTheVisitedEventSignedInTo() {
        events.switchEvent(1L).blockingAwait();
        fixture.auth.operations().login(1L, fixture.server.sentPin("101")).blockingGet();
        // Event 2 becomes current; only event 1 has a sign-in.
        events.switchEvent(2L).blockingAwait();
        final List<Long> opened = new ArrayList<>();

        // The callbacks record which flow the presenter opens: quickstart adds its event id, and
        // registration adds -1.
        new AuthFlowPresenter(events, fixture.database.getEventDao(), fixture.database.getAccountDao(),
                new AuthFactory.AuthFactoryListener.Callbacks() {
                    @Override
                    public Completable getQuickstart(long eventId) {
                        return Completable.fromAction(() -> opened.add(eventId));
                    }

                    @Override
                    public Completable getRegistration() {
                        return Completable.fromAction(() -> opened.add(-1L));
                    }
                }).start().blockingAwait();

        // Only the quickstart for event 1 was opened, and registration never was.
        assertEquals(List.of(1L), opened);
    }
}
