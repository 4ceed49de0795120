/*
 * Identifies the notifications settings screen by its title and message and builds its view. The
 * two strings travel through a Parcel. Equal keys have equal title and message, so equals and
 * hashCode agree, and they give back the same screen text.
 */
package com.allenex.eventicious.ui.profile.notifications;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.ui.common.ScreenKey;

import java.util.Objects;

/**
 * Screen key of the notifications settings: it tells the user how to turn the event's
 * notifications on or off, with the given title and message.
 */
public final class NotificationsSettingsKey implements Parcelable, ScreenKey {

    private final String title;
    private final String message;

    public NotificationsSettingsKey(String title, String message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public View createView(Context context) {
        final NotificationsSettingsView view = new NotificationsSettingsView(context);
        // Text is set after construction, since the view's constructor takes only the context.
        view.setText(title, message);
        return view;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final NotificationsSettingsKey that = (NotificationsSettingsKey) o;
        // Objects.equals lets a null title or message match another null.
        return Objects.equals(title, that.title) && Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Title is written first. createFromParcel reads in this same order, and swapping either
        // side swaps the two texts.
        dest.writeString(title);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<NotificationsSettingsKey> CREATOR = new Parcelable.Creator<NotificationsSettingsKey>() {
        @Override
        public NotificationsSettingsKey createFromParcel(Parcel source) {
            // Java evaluates the arguments left to right, so the first readString fills the title
            // and the second the message.
            return new NotificationsSettingsKey(source.readString(), source.readString());
        }

        @Override
        public NotificationsSettingsKey[] newArray(int size) {
            return new NotificationsSettingsKey[size];
        }
    };
}
