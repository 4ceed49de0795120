/*
 * Finds the direct room between the attendee signed in to the event and another attendee, taking
 * the signed-in attendee's id from the event's stored profile and pairing it with userId in the
 * chat store.
 */
package com.allenex.eventicious.services.chats;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.ChatRoom;

import io.reactivex.Maybe;
import io.reactivex.Observable;

/**
 * The direct room of the attendee signed in to the event with the other attendee.
 */
public final class ChatRoomStore implements Chats.ChatRoomSource {

    private final long eventId;
    /**
     * The other attendee's id, not the signed-in one's.
     */
    private final long userId;
    private final EventDatabase2.EventDao eventDao;
    private final EventDatabase2.ChatDao chatDao;

    public ChatRoomStore(long eventId, long userId, EventDatabase2.EventDao eventDao, EventDatabase2.ChatDao chatDao) {
        this.eventId = eventId;
        this.userId = userId;
        this.eventDao = eventDao;
        this.chatDao = chatDao;
    }

    @Override
    public Maybe<ChatRoom> getRoom() {
        // Empty when the event is not stored or the pair has no room.
        return eventDao.findById(eventId)
            .flatMap(event -> chatDao.findDirectRoom(event.getAttendeeId(), userId));
    }

    @Override
    public Observable<ChatRoom> observeRoom() {
        // switchMap drops the old lookup when the profile changes, so after a sign-in only the new
        // attendee's room is emitted.
        return eventDao.observe(eventId)
            .switchMap(event -> chatDao.observeDirectRoom(event.getAttendeeId(), userId));
    }
}
