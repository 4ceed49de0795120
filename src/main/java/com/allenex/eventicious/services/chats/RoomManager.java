package com.allenex.eventicious.services.chats;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.ChatRoom;

import io.reactivex.Completable;
import io.reactivex.Observable;

import rocketchat.RocketChatClient;

/**
 * Accepts and blocks the direct rooms with an attendee. A room waiting for the user's answer has a
 * PENDING invitation, a blocked one a BLOCKED invitation, an accepted one none.
 */
final class RoomManager {

    private final RocketChatClient client;
    private final EventDatabase2.ChatDao repository;

    RoomManager(RocketChatClient client, EventDatabase2.ChatDao repository) {
        this.client = client;
        this.repository = repository;
    }

    /**
     * True while there are rooms with the attendee and none of them is pending or blocked.
     */
    Observable<Boolean> isSubscribed(long userId) {
        return repository.observeDirectRooms(userId)
            .map(rooms -> {
                for (ChatRoom room : rooms) {
                    if (room.getInvitationStatus() == ChatRoom.InvitationStatus.PENDING
                        || room.getInvitationStatus() == ChatRoom.InvitationStatus.BLOCKED) {
                        return false;
                    }
                }

                return !rooms.isEmpty();
            });
    }

    /**
     * Opens the room with the attendee on the server and accepts the stored rooms with them.
     */
    Completable subscribe(long userId) {
        // The room is accepted by its id too: while the room that the server announces back is
        // stored again, its members are briefly gone, and a lookup by member misses it.
        return client.createDirectMessage(String.valueOf(userId))
            .flatMapCompletable(roomId -> repository.updateInvitationStatus(roomId, null))
            .andThen(setInvitationStatus(userId, null));
    }

    Completable unsubscribe(long userId) {
        return setInvitationStatus(userId, ChatRoom.InvitationStatus.BLOCKED);
    }

    private Completable setInvitationStatus(long userId, ChatRoom.InvitationStatus status) {
        return repository.getDirectRooms(userId)
            .flattenAsObservable(rooms -> rooms)
            .concatMapCompletable(room -> repository.updateInvitationStatus(room.getId(), status));
    }
}
