/*
 * Small working replacement for the Rocket.Chat client library (rocketchat), which no package
 * registry serves. It talks JSON over HTTP to the chat part of the server stand-in
 * (stubs/server/ChatServer.java) and waits for new messages with a long poll.
 */
package rocketchat.data;

import java.util.Date;
import java.util.List;

/**
 * A direct room of the logged-in user: its members and the messages the user has not read.
 */
public final class Room {

    private String _id;
    private List<String> usernames;
    private int unread;
    private long ts;

    public String getId() {
        return _id;
    }

    public List<String> getUsernames() {
        return usernames;
    }

    public int getUnread() {
        return unread;
    }

    /**
     * The time of the room's latest message.
     */
    public Date getUpdatedDate() {
        return new Date(ts);
    }
}
