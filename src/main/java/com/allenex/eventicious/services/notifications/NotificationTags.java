package com.allenex.eventicious.services.notifications;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "tags" object of a push. The app reads none of its fields; it travels with the notification.
 */
public final class NotificationTags implements Parcelable {

    public static final Parcelable.Creator<NotificationTags> CREATOR = new Parcelable.Creator<NotificationTags>() {
        @Override
        public NotificationTags createFromParcel(final Parcel source) {
            return new NotificationTags();
        }

        @Override
        public NotificationTags[] newArray(final int size) {
            return new NotificationTags[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
