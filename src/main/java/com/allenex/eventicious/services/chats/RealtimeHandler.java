package com.allenex.eventicious.services.chats;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.ChatRoomEntity;
import com.allenex.eventicious.db.entities.ChatUserEntity;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.KeyValueStorage;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rocketchat.RocketChatClient;
import rocketchat.data.Message;
import rocketchat.data.Room;

/**
 * Stores what the chat server sends the logged-in attendee: the direct rooms with their users,
 * and each message of another user, which raises the room's unread count. The time of the newest
 * message of each room is kept, so that a later login loads only the messages after it.
 */
final class RealtimeHandler {

    private final ChatConfig config;
    private final EventDatabase2.ChatDao repository;
    private final KeyValueStorage keyValueStorage;
    private final RocketChatClient client;

    private final CompositeDisposable disposables = new CompositeDisposable();

    RealtimeHandler(ChatConfig config, EventDatabase2.ChatDao repository, KeyValueStorage keyValueStorage,
                    RocketChatClient client) {
        this.config = config;
        this.repository = repository;
        this.keyValueStorage = keyValueStorage;
        this.client = client;
    }

    /**
     * Stores the rooms and messages that arrive from now on, in the order they arrive, then the
     * attendee's rooms on the server with the messages missed since the last activity.
     */
    Completable onLoggedIn(String userId) {
        Logger.debug("Chat", "Logged in as %s", userId);
        disposables.clear();
        disposables.add(Observable.merge(client.observeRooms().map(room -> invite(room).andThen(storeRoom(room))),
            client.observeMessages().map(this::storeMessage))
            .concatMapCompletable(operation -> operation
                .doOnError(throwable -> Logger.error("Chat", throwable))
                .onErrorComplete())
            .subscribe());

        return client.getRooms()
            .flattenAsObservable(rooms -> rooms)
            .concatMapCompletable(room -> storeRoom(room)
                .andThen(client.loadHistory(room.getId(), getLastActivity(room.getId())))
                .flatMapCompletable(this::storeHistory));
    }

    void updateLastActivity(String roomId, Date lastActivity) {
        synchronized (keyValueStorage) {
            if (lastActivity.after(getLastActivity(roomId))) {
                keyValueStorage.putLong(activityKey(roomId), lastActivity.getTime());
            }
        }
    }

    void stop() {
        disposables.clear();
    }

    private Completable storeRoom(Room room) {
        ChatRoomEntity roomEntity = new ChatRoomEntity();
        roomEntity.setId(room.getId());
        roomEntity.setName("");
        roomEntity.setUnread(room.getUnread());
        roomEntity.setUpdatedDate(room.getUpdatedDate());
        roomEntity.setType(ChatRoom.ChatType.DIRECT);
        roomEntity.setStatus(ChatRoom.Status.SYNCED);

        List<ChatUserEntity> users = new ArrayList<>();
        for (String username : room.getUsernames()) {
            ChatUserEntity user = new ChatUserEntity();
            user.setId(Long.parseLong(username));
            user.setName(username);
            users.add(user);
        }

        // The stored room keeps its invitation.
        return repository.findRoom(room.getId())
            .doOnSuccess(stored -> roomEntity.setInvitationStatus(stored.getInvitationStatus()))
            .ignoreElement()
            .andThen(repository.replaceRoom(roomEntity, users));
    }

    /**
     * A room that another attendee opens with this one, while this one has no room with them,
     * is an invitation: it waits for this attendee to accept it.
     */
    private Completable invite(Room room) {
        for (String username : room.getUsernames()) {
            long other = Long.parseLong(username);
            if (other != config.getAttendeeId()) {
                return repository.findDirectRoom(config.getAttendeeId(), other)
                    .isEmpty()
                    .flatMapCompletable(none -> none
                        ? repository.createRoomIfAbsent(room.getId(), other, config.getAttendeeId())
                        : Completable.complete());
            }
        }

        return Completable.complete();
    }

    /**
     * A message of a room not stored yet makes the room an invitation from its sender.
     */
    private Completable storeMessage(Message message) {
        return repository.createRoomIfAbsent(message.getRoomId(), Long.parseLong(message.getUsername()), config.getAttendeeId())
            .andThen(repository.insert(Collections.singletonList(ChatMessageMapper.toEntity(message))))
            .andThen(repository.increaseUnreadCount(message.getRoomId()))
            .doOnComplete(() -> updateLastActivity(message.getRoomId(), message.getDate()));
    }

    private Completable storeHistory(List<Message> messages) {
        if (messages.isEmpty()) {
            return Completable.complete();
        }

        List<com.allenex.eventicious.db.entities.ChatMessageEntity> entities = new ArrayList<>(messages.size());
        for (Message message : messages) {
            entities.add(ChatMessageMapper.toEntity(message));
        }

        Message newest = messages.get(messages.size() - 1);
        return repository.insert(entities)
            .doOnComplete(() -> updateLastActivity(newest.getRoomId(), newest.getDate()));
    }

    private Date getLastActivity(String roomId) {
        return new Date(keyValueStorage.getLong(activityKey(roomId), 0L));
    }

    private String activityKey(String roomId) {
        return String.format(Locale.US, "chat_last_activity_%d_%d_%s", config.getEventId(), config.getAttendeeId(), roomId);
    }
}
