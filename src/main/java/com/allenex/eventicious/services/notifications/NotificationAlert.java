/*
 * Alert notification carrying an optional longer in-app message and the app name used as the
 * sender in the system notification. The Parcel holds title, tags, long message and app name,
 * written and read in that order.
 */
package com.allenex.eventicious.services.notifications;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import java.util.Date;
import java.util.Map;

public class NotificationAlert extends Notification {

    /**
     * Required by Parcelable so the alert can be rebuilt from the Intent extra that
     * NotificationService attaches.
     */
    public static final Parcelable.Creator<NotificationAlert> CREATOR = new Parcelable.Creator<NotificationAlert>() {
        @Override
        public NotificationAlert createFromParcel(final Parcel source) {
            return new NotificationAlert(source);
        }

        @Override
        public NotificationAlert[] newArray(final int size) {
            return new NotificationAlert[size];
        }
    };

    private final String longMessage;
    private final String appName;

    NotificationAlert(final String appName, final Map<String, String> fields) {
        super(fields);

        this.longMessage = fields.get("inAppMessage");
        this.appName = appName;
    }

    private NotificationAlert(final Parcel in) {
        super(in);

        longMessage = in.readString();
        appName = in.readString();
    }

    public String getLongMessage() {
        return longMessage;
    }

    @Override
    public NotificationCompat.Style createBuilder() {
        // Shows the title as one message from the app name, time-stamped with the moment the style
        // is built.
        return new NotificationCompat.MessagingStyle(appName).addMessage(getTitle(), new Date().getTime(), appName);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(longMessage);
        dest.writeString(appName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getType() {
        // Returns no type; NotificationService uses this value as the content text.
        return null;
    }
}
