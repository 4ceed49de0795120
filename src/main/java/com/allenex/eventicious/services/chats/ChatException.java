package com.allenex.eventicious.services.chats;

import rocketchat.api.ApiError;

/**
 * A call the chat server refused, with the server's error code.
 */
public class ChatException extends Exception {

    private final String errorCode;

    ChatException(ApiError error) {
        super(error.getMessage());
        errorCode = error.getErrorCode();
    }

    public String getErrorCode() {
        return errorCode;
    }
}
