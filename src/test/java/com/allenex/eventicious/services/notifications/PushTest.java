/*
 * Tests pushes end to end on TestApp through ServicesFixture. It checks that the hub tags of the
 * startup token follow the event switch, sign-in and sign-out. It checks that each push kind is
 * posted to the tray with an intent opening MainActivity, and that chat pushes are stored in the
 * chat database. A push for an unknown direct room becomes a pending invitation, and a push for
 * the open chat is stored with no notification and no logged error. Pushes reach
 * NotificationService through deliver, and asynchronous results are polled with await, which idles
 * the main looper as it goes.
 */
package com.allenex.eventicious.services.notifications;

import static com.allenex.eventicious.services.components.ServicesFixture.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.chat.independent.IndependentChatKey;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.services.components.ServicesFixture;
import com.allenex.eventicious.ui.MainActivity;
import com.allenex.openplant1.mercurydevelios.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.microsoft.windowsazure.messaging.NotificationHub;

import flow.Flow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PushTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own fixture.
     */
    private final ServicesFixture fixture = new ServicesFixture();

    /**
     * Delivers the intent to the messaging service as the system does.
     */
    private static void deliver(final Intent intent) {
        // Creates the service and starts it with the intent, then idles the main looper so work
        // the service posted there runs.
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent push(final String... fields) {
        // The messaging-event action is what the service receives for an incoming message. Every
        // push carries "alert" as its title, and the fields are key-value pairs.
        final Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("alert", "Title");
        for (int i = 0; i < fields.length; i += 2) {
            intent.putExtra(fields[i], fields[i + 1]);
        }
        return intent;
    }

    /**
     * The hub's tags of the token that the push service handed to the app at the start, once
     * they hold the tag.
     */
    private String registered(final String tag, final boolean held) throws Exception {
        // Polls until the token store has a token and the hub's tags for it include the tag, or
        // exclude it when held is false. The main looper is idled on each poll so queued
        // registration work can run.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            final String handle = fixture.component.getNotificationsComponent().getTokenStore().getToken();
            return handle != null && NotificationHub.getRegisteredTags("notification-hub", handle).contains(tag) == held;
        });
        // Sorting through a TreeSet makes the string independent of the order the hub returns.
        return new TreeSet<>(NotificationHub.getRegisteredTags("notification-hub",
                fixture.component.getNotificationsComponent().getTokenStore().getToken())).toString();
    }

    @Test
    public void theTokenMadeAtTheStartIsRegisteredUnderTheTagsWithTheAccountsWhileSignedIn() throws Exception {
        // Switching to event 1 adds the event-1 tag to the startup tags.
        fixture.services.eventManager().switchEvent(1L).blockingAwait();
        assertEquals("[android-client, com.allenex.openplant1.mercurydevelios, event-1, language-ru, platform-android]",
                registered("event-1", true));

        // Asks for a pin for 101, then signs in with the pin the fake server sent, which adds
        // account-101.
        fixture.api.getUserApi().getPinStatus(1L, "101").blockingGet();
        fixture.auth.operations().login(1L, fixture.server.sentPin("101")).blockingGet();
        assertEquals("[account-101, android-client, com.allenex.openplant1.mercurydevelios, event-1, language-ru, platform-android]",
                registered("account-101", true));

        // Signing out removes only the account tag.
        fixture.auth.operations().logout(1L, false).blockingAwait();
        assertEquals("[android-client, com.allenex.openplant1.mercurydevelios, event-1, language-ru, platform-android]",
                registered("account-101", false));
    }

    @Test
    public void eachKindOfPushIsPosted() throws Exception {
        fixture.services.eventManager().switchEvent(1L).blockingAwait();
        // The alert kind is an empty url with inAppMessage, the web kind is a url, and the chat
        // kind is newChatMessage.
        deliver(push("url", "", "inAppMessage", "Longer text"));
        deliver(push("url", "https://example.com/a"));
        deliver(push("newChatMessage", "{\"_id\":\"m1\",\"rid\":\"12\",\"msg\":\"hi\",\"ts\":1000,\"u\":\"102\"}",
                     "eventId", "1", "senderName", "Pavel"));
        final NotificationManager manager = (NotificationManager) fixture.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until all three are posted, since posting happens off the test thread.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(manager).getAllNotifications().size() == 3;
        });
        final List<String> opened = new ArrayList<>();
        for (final android.app.Notification posted : shadowOf(manager).getAllNotifications()) {
            // Each notification's content intent is read back from its shadow. The names are
            // sorted because the posting order is not checked.
            final Intent open = shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            opened.add(open.<Notification>getParcelableExtra("notification").getClass().getSimpleName());
        }
        assertEquals("[NotificationAlert, NotificationChatMessage, NotificationWeb]", new TreeSet<>(opened).toString());
        // The chat push is also stored as a message in room 12, its rid.
        await(() -> !fixture.database.getChatDao().observeMessages("12").blockingFirst().isEmpty());
        assertEquals("hi", fixture.database.getChatDao().observeMessages("12").blockingFirst().get(0).getText());
    }

    @Test
    public void aChatPushForARoomNotStoredMakesItAnInvitationFromTheSender() throws Exception {
        // Signs in as 101 before switching events, so the push below is matched against that
        // account.
        fixture.api.getUserApi().getPinStatus(1L, "101").blockingGet();
        fixture.auth.operations().login(1L, fixture.server.sentPin("101")).blockingGet();
        fixture.services.eventManager().switchEvent(1L).blockingAwait();

        // Room 101103 is not stored, and the sender is 103.
        deliver(push("newChatMessage", "{\"_id\":\"m2\",\"rid\":\"101103\",\"msg\":\"hello\",\"ts\":1000,\"u\":\"103\"}",
                     "eventId", "1", "senderName", "Maria"));
        final EventDatabase2.ChatDao chats = fixture.database.getChatDao();
        await(() -> !chats.observeMessages("101103").blockingFirst().isEmpty());
        // The room is created under the push's rid as a direct room of 101 and 103, pending as an
        // invitation.
        final ChatRoom room = chats.findDirectRoom(101, 103).blockingGet();
        assertEquals("101103", room.getId());
        assertEquals(ChatRoom.InvitationStatus.PENDING, room.getInvitationStatus());
    }

    @Test
    public void aChatPushWhileItsChatShowsIsStoredWithoutANotificationOrAnError() throws Exception {
        final List<Throwable> errors = new ArrayList<>();
        // Collects every throwable that is logged, so the last assertion can show that none was.
        Logger.register((level, tag, message, error) -> {
            if (error != null) {
                errors.add(error);
            }
        });
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Past the splash, which would otherwise replace the chat opened below.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity.findViewById(R.id.events_view) != null;
        });
        // Opens a direct chat with user 102, the sender of the push below.
        Flow.get(activity).set(new IndependentChatKey(1L, 102L, "Pavel Orlov"));
        // The main looper's clock runs on, past the splash.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return Flow.get(activity).getHistory().top() instanceof IndependentChatKey;
        });

        // A push from 102 in room 12 while that chat is on top.
        deliver(push("newChatMessage", "{\"_id\":\"m3\",\"rid\":\"12\",\"msg\":\"hi\",\"ts\":1000,\"u\":\"102\"}",
                     "eventId", "1", "senderName", "Pavel"));
        await(() -> !fixture.database.getChatDao().observeMessages("12").blockingFirst().isEmpty());
        // One more idle runs any pending posting before the tray is counted.
        shadowOf(Looper.getMainLooper()).idle();
        final NotificationManager manager = (NotificationManager) fixture.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertEquals("[]", errors.toString());
    }
}
