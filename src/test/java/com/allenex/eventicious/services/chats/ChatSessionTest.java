/*
 * Runs a ChatSession for attendee 1 against an in-process ChatServer and an EventDatabase, and
 * checks it against other attendees who log in on their own RocketChatClient connections. Setup
 * logs attendee 2 in, starts the session, opens the direct room from attendee 2's side and waits
 * until the session has stored that room. Each test then sends through the session or another
 * client and polls the chat DAO, because the session writes to it from background work. Teardown
 * stops the session first and closes the database last.
 */
package com.allenex.eventicious.services.chats;

import static com.allenex.eventicious.services.components.ServicesFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.allenex.eventicious.crypto.HashUtils;
import com.allenex.eventicious.db.EventDatabase;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.ChatMessage;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.services.KeyValueStorage;

import io.reactivex.observers.TestObserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rocketchat.RocketChatClient;
import rocketchat.api.websocket.network.ConnectionListener;
import rocketchat.data.Message;
import server.ChatServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the part on its own, without the graph App builds
public class ChatSessionTest {

    /**
     * Robolectric's application context, shared by the database and the key-value storage the
     * session keeps its state in.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ChatServer server;
    private EventDatabase database;
    /**
     * Attendee 2's own client, logged in during setup and disconnected in teardown.
     */
    private RocketChatClient other;
    private ChatSession session;
    /**
     * Id of the direct room between attendees 1 and 2, as the server returned it to attendee 2.
     */
    private String room;

    /**
     * Attendee 2 logs in on their own client; attendee 1's session starts, and once it has logged
     * in attendee 2 can open the direct room with attendee 1.
     */
    @Before
    public void start() throws Exception {
        server = new ChatServer();
        database = new EventDatabase(context);
        other = login("2");

        // The session uses the same server URL and the test's own chat DAO, so every effect it has
        // can be read back through that DAO.
        session = new ChatSession(new ChatConfig(server.getUrl(), 7, 1), database.chatDao(), new KeyValueStorage(context));
        session.start();
        // While the session has not yet logged in, opening the room with attendee 1 fails, so it
        // is retried every 50 ms. The 5-second timeout makes setup fail instead of hanging.
        room = other.createDirectMessage("1")
            .retryWhen(errors -> errors.delay(50, TimeUnit.MILLISECONDS))
            .timeout(5, TimeUnit.SECONDS)
            .blockingGet();
        // Once the session has stored the room, the resend of pending messages that follows its login
        // is over, so it takes none of a test's own sends.
        await(() -> !database.chatDao().findRoom(room).isEmpty().blockingGet());
    }

    /**
     * Another attendee's own client, logged in.
     */
    private RocketChatClient login(final String user) throws Exception {
        final RocketChatClient client = new RocketChatClient(server.getUrl(),
            new RocketChatClient.Options(5000L, 5000L, true, 200L, null, null), new JsonMapper());
        // onConnected releases this single-count latch. The 5-second await turns a connection that
        // never comes up into a failed assertion, and login is only tried once the connection is
        // up.
        final CountDownLatch connected = new CountDownLatch(1);
        client.connect(new ConnectionListener() {
            @Override
            public void onConnected(final String id) {
                connected.countDown();
            }

            // Disconnects and errors are ignored here; a failure shows up as the latch timing out
            // or the login call throwing.
            @Override
            public void onDisconnected(final boolean closedByServer) {
            }

            @Override
            public void onError(final Throwable throwable) {
            }
        });
        assertTrue(connected.await(5, TimeUnit.SECONDS));
        // The password is the lowercase hex of the MD5 of the user name's UTF-8 bytes, so user "3"
        // logs in with the hex MD5 of the single byte '3'. blockingGet makes the login finish
        // before the client is returned.
        client.login(user, HashUtils.toHex(HashUtils.md5(user.getBytes(StandardCharsets.UTF_8))).toLowerCase(Locale.US)).blockingGet();
        return client;
    }

    @After
    public void stop() {
        // The session is stopped first, then attendee 2's client, then the server, and the
        // database last.
        session.stop();
        other.disconnect();
        server.close();
        database.close();
    }

    @Test
    public void messagesGoBothWaysAndTheRoomIsRead() throws Exception {
        // Subscribed before the send, so attendee 2's observer cannot miss the message.
        final TestObserver<Message> received = other.observeMessages().test();
        // A null room id makes the session find or open the room with user 2 on its own.
        session.sendMessage(null, 2, "hi").test().awaitDone(5, TimeUnit.SECONDS).assertComplete();
        received.awaitCount(1);
        assertEquals("hi", received.values().get(0).getText());

        other.sendMessage(room, "hello").blockingGet();
        final EventDatabase2.ChatDao chats = database.chatDao();
        // Polls up to 100 times at 50 ms, about 5 seconds, until the stored room's unread count
        // leaves 0. blockingGet(0) counts a room not yet found as 0, so the loop keeps waiting.
        for (int i = 0; i < 100 && chats.findRoom(room).map(r -> r.getUnread()).blockingGet(0) == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, chats.findRoom(room).blockingGet().getUnread());
        final List<String> texts = new ArrayList<>();
        for (final ChatMessage message : chats.observeMessages(room).blockingFirst()) {
            // Each entry reads text:userId:status, so "hi:1:SYNCED" is attendee 1's own message
            // that the server has confirmed.
            texts.add(message.getText() + ":" + message.getUserId() + ":" + message.getStatus());
        }
        assertTrue(texts.toString(), texts.contains("hi:1:SYNCED") && texts.contains("hello:2:SYNCED"));

        // Once markRoomRead completes, the stored unread count must already be 0; it is checked
        // without polling.
        session.markRoomRead(room).test().awaitDone(5, TimeUnit.SECONDS).assertComplete();
        assertEquals(0, chats.findRoom(room).blockingGet().getUnread());
    }

    @Test
    public void aFirstMessageMovesTheChatToTheRoomTheServerOpensWhereTheAnswerShowsWithoutAnInvitation() throws Exception {
        final EventDatabase2.ChatDao chats = database.chatDao();
        // A third attendee who has no room with attendee 1 yet.
        final RocketChatClient third = login("3");
        // What the chat screen with attendee 3 shows (ChatRoomStore.observeRoom): at first the
        // pending room that the send stores, then the room that the server opens.
        final TestObserver<ChatRoom> shown = chats.observeDirectRoom(1, 3).test();
        session.sendMessage(null, 3, "hi").test().awaitDone(5, TimeUnit.SECONDS).assertComplete();
        // Waits until the last room emitted has the id "13", the room the server opened, which
        // follows the pending room the send stored.
        await(() -> shown.valueCount() > 0 && "13".equals(shown.values().get(shown.valueCount() - 1).getId()));
        third.sendMessage("13", "hello").blockingGet();
        await(() -> chats.observeMessages("13").blockingFirst().size() == 2);
        // The answer comes into a room attendee 1 opened, so it must not be marked as an
        // invitation.
        assertNull(shown.values().get(shown.valueCount() - 1).getInvitationStatus());
        final List<String> texts = new ArrayList<>();
        for (final ChatMessage message : chats.observeMessages("13").blockingFirst()) {
            texts.add(message.getText() + ":" + message.getUserId());
        }
        // Both messages end up in the server's room, with the DAO listing attendee 3's answer
        // before the first message.
        assertEquals("[hello:3, hi:1]", texts.toString());
        third.disconnect();
    }

    @Test
    public void refusedUsersAndRoomsGiveTheirChatExceptions() {
        final EventDatabase2.ChatDao chats = database.chatDao();
        // The server refuses user 99, and the send fails with ChatInvalidUserException.
        session.sendMessage(null, 99, "to nobody").test().awaitDone(5, TimeUnit.SECONDS)
            .assertError(ChatInvalidUserException.class);

        // A room stored only locally; the server does not know it, and the send fails with the
        // server's error code.
        chats.createRoomIfAbsent("gone", 3, 1).blockingAwait();
        session.sendMessage("gone", 3, "to a gone room").test().awaitDone(5, TimeUnit.SECONDS)
            .assertError(e -> e instanceof ChatInvalidRoomException
                && "error-invalid-room".equals(((ChatException) e).getErrorCode()));

        // The message to an unknown user waits for a later login; the refused one has failed.
        final List<String> pending = new ArrayList<>();
        for (final ChatMessage message : chats.getPendingMessages(1).blockingGet()) {
            pending.add(message.getText() + ":" + message.getStatus());
        }
        assertEquals("[to nobody:PENDING, to a gone room:ERROR]", pending.toString());
    }

    @Test
    public void aRoomThatAThirdAttendeeOpensIsAnInvitationUntilItIsAccepted() throws Exception {
        final EventDatabase2.ChatDao chats = database.chatDao();
        // Attendee 1's session watches the rooms once it has stored attendee 2's.
        await(() -> !chats.findRoom(room).isEmpty().blockingGet());
        final RocketChatClient third = login("3");
        // Attendee 3 opens the room, not attendee 1, which is what makes it an invitation on
        // attendee 1's side.
        final String invitation = third.createDirectMessage("1").blockingGet();
        third.sendMessage(invitation, "hello").blockingGet();
        // The stored room is polled until its unread count is 1, counting attendee 3's message.
        await(() -> chats.findRoom(invitation).map(r -> r.getUnread()).blockingGet(0) == 1);
        assertEquals(ChatRoom.InvitationStatus.PENDING, chats.findRoom(invitation).blockingGet().getInvitationStatus());
        // While the invitation is pending, the session is not subscribed to attendee 3.
        assertFalse(session.isSubscribed(3).blockingFirst());

        // Accepting the invitation is done by subscribing to attendee 3.
        session.subscribeRoom(3).test().awaitDone(5, TimeUnit.SECONDS).assertComplete();
        // The room that the acceptance opens on the server comes back and is stored again, accepted.
        await(() -> session.isSubscribed(3).blockingFirst());
        // Once accepted, the stored room's invitation status is cleared to null.
        await(() -> chats.findRoom(invitation).blockingGet().getInvitationStatus() == null);
        third.disconnect();
    }
}
