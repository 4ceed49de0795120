/*
 * Base for push notifications, filled either from the message's data map or from a Parcel when
 * passed through an Intent. Subclasses write their own fields after title and tags in
 * writeToParcel, and read them back in the same order.
 */
package com.allenex.eventicious.services.notifications;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;

import java.util.Map;

public abstract class Notification implements Parcelable {

    private final String title;
    private final NotificationTags tags;

    Notification(final Map<String, String> fields) {
        this.title = fields.get("alert");
        final Gson json = new Gson();
        // The "tags" entry holds JSON; when the key is absent, Gson gets null and tags stays null.
        tags = json.fromJson(fields.get("tags"), NotificationTags.class);
    }

    Notification(final Parcel in) {
        this.title = in.readString();
        tags = in.readParcelable(NotificationTags.class.getClassLoader());
    }

    public abstract String getType();

    public String getTitle() {
        return title;
    }

    public NotificationTags getTags() {
        return tags;
    }

    /**
     * By default the title is shown as expanded big text.
     */
    public NotificationCompat.Style createBuilder() {
        return new NotificationCompat.BigTextStyle().bigText(title);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(title);
        dest.writeParcelable(tags, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
