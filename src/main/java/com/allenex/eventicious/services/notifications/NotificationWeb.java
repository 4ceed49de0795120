/*
 * Notification that opens a web page when it is opened in the app. It carries the long in-app
 * message, the target URL and the app name; the Parcel holds title and tags first, then long
 * message, URL and app name, in the same order as writeToParcel.
 */
package com.allenex.eventicious.services.notifications;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import java.util.Date;
import java.util.Map;

public class NotificationWeb extends Notification {

    /**
     * Parcelable creator that rebuilds a web notification from the Intent extra.
     */
    public static final Parcelable.Creator<NotificationWeb> CREATOR =
            new Parcelable.Creator<NotificationWeb>() {
                @Override
                public NotificationWeb createFromParcel(final Parcel source) {
                    return new NotificationWeb(source);
                }

                @Override
                public NotificationWeb[] newArray(final int size) {
                    return new NotificationWeb[size];
                }
            };

    private final String longMessage;
    private final String url;
    private final String appName;

    NotificationWeb(final String appName, final Map<String, String> fields) {
        super(fields);
        this.longMessage = fields.get("inAppMessage");
        // The URL is null when the payload has no "url" key; WebNotificationHandler then opens
        // nothing.
        this.url = fields.get("url");
        this.appName = appName;
    }

    private NotificationWeb(final Parcel in) {
        super(in);
        this.longMessage = in.readString();
        this.url = in.readString();
        this.appName = in.readString();
    }

    @Override
    public NotificationCompat.Style createBuilder() {
        // Same messaging style as alerts: the title as one message from the app name, stamped with
        // the current time.
        return new NotificationCompat.MessagingStyle(appName).addMessage(super.getTitle(), new Date().getTime(), appName);
    }

    @Override
    public String getType() {
        return null;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(longMessage);
        dest.writeString(url);
        dest.writeString(appName);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
