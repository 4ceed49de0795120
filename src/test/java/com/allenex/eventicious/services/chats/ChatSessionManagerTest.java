/*
 * End-to-end tests of the chat session provider with TestApp's services fixture and a local chat
 * server. After a sign-in and an event switch, a session for event 1 comes up once the event's
 * settings hold a Chat component and an activity is in front, and goes away when the activity
 * stops. The first test talks to a second client logged in as 102 and checks that messages land in
 * the chat tables with an unread count. The second checks that a session started before the
 * attendee is known starts again for them after sign-in. stop() clears chat.host, disconnects the
 * second client and closes the server.
 */
package com.allenex.eventicious.services.chats;

import static com.allenex.eventicious.services.components.ServicesFixture.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.allenex.eventicious.TestApp;
import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.crypto.HashUtils;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.ChatMessage;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.services.components.ServicesFixture;
import com.allenex.eventicious.services.locale.ContentLocaleResolver;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import rocketchat.RocketChatClient;
import rocketchat.api.websocket.network.ConnectionListener;
import server.ChatServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ChatSessionManagerTest {

    private final ServicesFixture fixture = new ServicesFixture();
    /**
     * Sessions start and stop asynchronously, so the tests poll getSession through await instead
     * of reading it once.
     */
    private final Chats.ChatSessionProvider sessions = fixture.component.getChatsComponent().getChatsRepository();
    private ChatServer server;
    private RocketChatClient other;

    @After
    public void stop() {
        System.clearProperty("chat.host");
        if (other != null) {
            other.disconnect();
        }
        server.close();
    }

    /**
     * Starts the chat server, gives the current event's settings a chat and brings the app to the
     * front.
     */
    private ActivityController<Activity> startChat() throws Exception {
        // A new server per test, whose URL goes into chat.host; stop() clears the property again.
        server = new ChatServer();
        System.setProperty("chat.host", server.getUrl());
        // The settings are saved under the content language the resolver picks for event 1.
        final String language = new ContentLocaleResolver(fixture.component.getConfigComponent(),
                fixture.component.getChatsService(), fixture.database.eventQuery()).resolveContentLocale(1L).blockingGet();
        // The settings hold only a Chat component.
        fixture.services.settingsStorage().saveSettings(1L, language,
                new Gson().fromJson("{\"components\":[{\"type\":\"Chat\"}]}", EventSettings.class)).blockingAwait();
        // setup() takes the activity through create, start and resume, which brings the app to the
        // front.
        return Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    public void theEventsChatOpensForTheSignedInAttendeeWhileTheAppIsInFront() throws Exception {
        // Asking for the PIN status of 101 makes the fixture's server issue a PIN, which sentPin
        // returns for the sign-in.
        fixture.api.getUserApi().getPinStatus(1L, "101").blockingGet();
        fixture.auth.operations().login(1L, fixture.server.sentPin("101")).blockingGet();
        fixture.services.eventManager().switchEvent(1L).blockingAwait();
        final ActivityController<Activity> activity = startChat();

        // Polls until the provider has a session for event 1.
        await(() -> !sessions.getSession(1L).isEmpty().blockingGet());
        final Chats.Session session = sessions.getSession(1L).blockingGet();
        // A second client on the same server, logged in as 102, is the other side of the
        // conversation.
        other = new RocketChatClient(server.getUrl(), new RocketChatClient.Options(5000L, 5000L, true, 200L, null, null), new JsonMapper());
        other.connect(new ConnectionListener() {
            public void onConnected(final String id) { }
            public void onDisconnected(final boolean closedByServer) { }
            public void onError(final Throwable throwable) { }
        });
        // The password is the lowercase hex MD5 of 102. The login is retried every 50 ms and fails
        // after five seconds.
        other.login("102", HashUtils.toHex(HashUtils.md5("102".getBytes(StandardCharsets.UTF_8))).toLowerCase(Locale.US))
            .retryWhen(errors -> errors.delay(50, TimeUnit.MILLISECONDS)).timeout(5, TimeUnit.SECONDS).blockingGet();
        // Retried the same way until it gets through; earlier failed tries may stay stored, which
        // is why texts are compared as a set below.
        session.sendMessage(null, 102, "hi").retryWhen(errors -> errors.delay(50, TimeUnit.MILLISECONDS))
            .timeout(5, TimeUnit.SECONDS).blockingAwait();
        final String room = other.createDirectMessage("101").blockingGet();
        // Marking the room read first means the unread count awaited below comes from the next
        // message alone.
        session.markRoomRead(room).blockingAwait();

        other.sendMessage(room, "hello").blockingGet();
        final EventDatabase2.ChatDao chats = fixture.database.chatDao();
        // Waits for the incoming message to reach the room row; blockingGet(0) gives 0 while the
        // room is still missing.
        await(() -> chats.findRoom(room).map(r -> r.getUnread()).blockingGet(0) == 1);
        // A send tried before the login ends stays stored as failed, so only the texts are counted.
        final Set<String> texts = new HashSet<>();
        for (final ChatMessage message : chats.observeMessages(room).blockingFirst()) {
            texts.add(message.getText());
        }
        // The session's hi and the other client's hello, each stored at least once.
        assertEquals(new HashSet<>(Arrays.asList("hi", "hello")), texts);

        // Stopping the activity sends the app to the background, after which the session must go
        // away.
        activity.stop();
        await(() -> sessions.getSession(1L).isEmpty().blockingGet());
    }

    @Test
    public void aSessionStartedBeforeTheAttendeeIsKnownStartsAgainForThem() throws Exception {
        fixture.services.eventManager().switchEvent(1L).blockingAwait();
        // A profile stored without the attendee's id.
        final EventEntity profile = new EventEntity();
        // Only the id is set before the profile is saved.
        profile.setId(1L);
        fixture.database.getEventDao().saveProfile(profile).blockingAwait();
        startChat();
        await(() -> !sessions.getSession(1L).isEmpty().blockingGet());
        // The first session runs with attendee id 0.
        assertEquals(0, ((ChatSession) sessions.getSession(1L).blockingGet()).getAttendeeId());

        // The sign-in keeps the attendee's id in the stored profile.
        fixture.api.getUserApi().getPinStatus(1L, "101").blockingGet();
        fixture.auth.operations().login(1L, fixture.server.sentPin("101")).blockingGet();
        // The session is replaced by one for attendee 101 once the sign-in has stored that id.
        await(() -> ((ChatSession) sessions.getSession(1L).blockingGet()).getAttendeeId() == 101);
    }
}
