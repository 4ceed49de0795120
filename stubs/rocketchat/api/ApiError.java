/*
 * Small working replacement for the Rocket.Chat client library (rocketchat), which no package
 * registry serves. It talks JSON over HTTP to the chat part of the server stand-in
 * (stubs/server/ChatServer.java) and waits for new messages with a long poll.
 */
package rocketchat.api;

/**
 * An error the chat server answered with: its code, such as "error-invalid-room", and its text.
 */
public final class ApiError {

    private String errorType;
    private String error;

    public String getErrorCode() {
        return errorType;
    }

    public String getMessage() {
        return error;
    }
}
