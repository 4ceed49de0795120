/*
 * Small working replacement for the Rocket.Chat client library (rocketchat), which no package
 * registry serves. It talks JSON over HTTP to the chat part of the server stand-in
 * (stubs/server/ChatServer.java) and waits for new messages with a long poll.
 */
package rocketchat.data;

import java.util.Date;

/**
 * A message of a room, as the server stores it.
 */
public final class Message {

    private String _id;
    private String rid;
    private String msg;
    private long ts;
    private String u;

    public String getId() {
        return _id;
    }

    public String getRoomId() {
        return rid;
    }

    public String getText() {
        return msg;
    }

    public Date getDate() {
        return new Date(ts);
    }

    /**
     * The user name of the sender.
     */
    public String getUsername() {
        return u;
    }
}
