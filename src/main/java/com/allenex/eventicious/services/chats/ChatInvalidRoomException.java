package com.allenex.eventicious.services.chats;

import rocketchat.api.ApiError;

/**
 * The chat server has no such room for the user ("error-invalid-room").
 */
public final class ChatInvalidRoomException extends ChatException {

    ChatInvalidRoomException(ApiError error) {
        super(error);
    }
}
