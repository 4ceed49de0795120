package com.allenex.eventicious.services.chats;

import rocketchat.api.ApiError;

/**
 * The chat server knows no such user ("error-invalid-user").
 */
public final class ChatInvalidUserException extends ChatException {

    ChatInvalidUserException(ApiError error) {
        super(error);
    }
}
