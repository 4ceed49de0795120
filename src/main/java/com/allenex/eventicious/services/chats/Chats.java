package com.allenex.eventicious.services.chats;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

import com.allenex.eventicious.db.entities.ChatRoom;

import java.util.Date;

/**
 * Contracts of the chats: a session per event with the chat server, and the direct room with one
 * attendee.
 */
public interface Chats {

    interface Service {
        ChatSessionProvider getChatsRepository();
    }

    interface ChatSessionProvider {
        /**
         * The running session of the event, empty when the event has none.
         */
        Maybe<Session> getSession(long eventId);
    }

    /**
     * A connection of the signed-in attendee to the chat server. Rooms are direct rooms; a room is
     * given by its id, or by the id of the other attendee.
     */
    interface Session {

        enum State {
            STOPPED,
            STARTING,
            STARTED,
            STOPPING
        }

        /**
         * Emits whether the direct rooms with the attendee are accepted.
         */
        Observable<Boolean> isSubscribed(long roomId);

        /**
         * Accepts the direct rooms with the attendee.
         */
        Completable subscribeRoom(long roomId);

        /**
         * Blocks the direct rooms with the attendee.
         */
        Completable unsubscribeRoom(long roomId);

        /**
         * Stores the message in the room, or in a new room with the attendee when there is no such
         * room, and sends it.
         */
        Completable sendMessage(String room, long event, String body);

        Completable sendMessageToRoom(long event, String body);

        Completable resendMessage(String id);

        Completable deleteMessage(String uuid);

        Completable markRoomRead(String room);

        /**
         * Keeps the time of the newest message known in the room; history after it is loaded on
         * the next login.
         */
        void updateLastActivity(String roomId, Date lastActivity);
    }

    /**
     * The direct room of the event's signed-in attendee with one other attendee.
     */
    interface ChatRoomSource {
        Maybe<ChatRoom> getRoom();

        Observable<ChatRoom> observeRoom();
    }

    interface InvitationActions {
        /**
         * Emits true while an invitation is being accepted.
         */
        Observable<Boolean> observeProgress();

        Completable acceptInvitation();

        /**
         * Completes when the direct room is accepted, and fails with ChatException when it is not.
         */
        Completable refreshStatus();
    }
}
