/*
 * Small working replacement for the Rocket.Chat client library (rocketchat), which no package
 * registry serves. It talks JSON over HTTP to the chat part of the server stand-in
 * (stubs/server/ChatServer.java) and waits for new messages with a long poll.
 */
package rocketchat.api;

/**
 * A call the chat server refused.
 */
public class RocketChatApiException extends Exception {

    private final ApiError error;

    public RocketChatApiException(final ApiError error) {
        super(error.getErrorCode() + ": " + error.getMessage());
        this.error = error;
    }

    public ApiError getError() {
        return error;
    }
}
