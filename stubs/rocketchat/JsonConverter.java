/*
 * Small working replacement for the Rocket.Chat client library (rocketchat), which no package
 * registry serves. It talks JSON over HTTP to the chat part of the server stand-in
 * (stubs/server/ChatServer.java) and waits for new messages with a long poll.
 */
package rocketchat;

import java.lang.reflect.Type;

/**
 * Turns the client's requests into JSON and the server's replies into objects.
 */
public interface JsonConverter {

    String toJson(Object value);

    <T> T fromJson(String json, Type type);
}
