/*
 * Small working replacement for the Rocket.Chat client library (rocketchat), which no package
 * registry serves. It talks JSON over HTTP to the chat part of the server stand-in
 * (stubs/server/ChatServer.java) and waits for new messages with a long poll.
 */
package rocketchat.api.websocket.network;

/**
 * Told when a connection to the chat server opens, closes or fails.
 */
public interface ConnectionListener {

    void onConnected(String session);

    void onDisconnected(boolean closedByServer);

    void onError(Throwable throwable);
}
