package com.allenex.eventicious.services.notifications;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;

import java.util.Map;

import rocketchat.data.Message;

/**
 * Push of a chat message. "newChatMessage" holds the message as the chat server sends it (JSON),
 * "eventId" the event of the chat and "senderName" the sender's name; the sender's id is the
 * message's user name.
 */
public class NotificationChatMessage extends Notification {

    public static final Parcelable.Creator<NotificationChatMessage> CREATOR =
            new Parcelable.Creator<NotificationChatMessage>() {
                @Override
                public NotificationChatMessage createFromParcel(final Parcel source) {
                    return new NotificationChatMessage(source);
                }

                @Override
                public NotificationChatMessage[] newArray(final int size) {
                    return new NotificationChatMessage[size];
                }
            };

    private final Message message;
    private final long eventId;
    private final String senderName;

    NotificationChatMessage(final Map<String, String> fields) {
        super(fields);
        this.message = new Gson().fromJson(fields.get("newChatMessage"), Message.class);
        this.eventId = Long.parseLong(fields.get("eventId"));
        this.senderName = fields.get("senderName");
    }

    /**
     * Reads in the order writeToParcel writes: the base fields, the message JSON, eventId and
     * senderName.
     */
    private NotificationChatMessage(final Parcel in) {
        super(in);
        this.message = new Gson().fromJson(in.readString(), Message.class);
        this.eventId = in.readLong();
        this.senderName = in.readString();
    }

    public Message getMessage() {
        return message;
    }

    public long getEventId() {
        return eventId;
    }

    public long getSenderId() {
        return Long.parseLong(message.getUsername());
    }

    public String getSenderName() {
        return senderName;
    }

    @Override
    public NotificationCompat.Style createBuilder() {
        return new NotificationCompat.MessagingStyle(senderName)
                .addMessage(message.getText(), message.getDate().getTime(), senderName);
    }

    /**
     * The message text, shown as the notification's text.
     */
    @Override
    public String getType() {
        return message.getText();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(new Gson().toJson(message));
        dest.writeLong(eventId);
        dest.writeString(senderName);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
