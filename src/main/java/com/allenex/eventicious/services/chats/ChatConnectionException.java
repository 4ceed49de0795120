package com.allenex.eventicious.services.chats;

/**
 * The chat session is not connected.
 */
public final class ChatConnectionException extends Exception {

    ChatConnectionException(String message) {
        super(message);
    }
}
