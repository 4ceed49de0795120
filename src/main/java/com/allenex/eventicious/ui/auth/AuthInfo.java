package com.allenex.eventicious.ui.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.allenex.eventicious.ui.registration.RegistrationHistory;

/**
 * What an auth flow carries from screen to screen: where it came from, where it goes on, and the
 * state of the flow. Immutable; the with-methods return a copy.
 */
public final class AuthInfo implements Parcelable {
    /**
     * 0 on the screen the flow was started on, 1 on the steps after it.
     */
    public final int mode;

    /**
     * The PIN length the flow was started with, 0 when none was given.
     */
    public final int pinLength;

    /**
     * The source that asked for auth (1 profile, 2 questions, 5 chats, 6 react, ...), passed on to
     * the tracking.
     */
    public final int requestCode;

    /**
     * The history the app goes on with once the user is signed in.
     */
    public final RegistrationHistory history;

    /**
     * The history the app goes back to when the user leaves the flow.
     */
    public final RegistrationHistory origin;

    public AuthInfo(int mode, int pinLength, int requestCode, RegistrationHistory history, RegistrationHistory origin) {
        this.mode = mode;
        this.pinLength = pinLength;
        this.requestCode = requestCode;
        this.history = history;
        this.origin = origin;
    }

    /**
     * A copy for the next step of the flow, with the given mode and PIN length.
     */
    public AuthInfo withStep(int mode, int pinLength) {
        return new AuthInfo(mode, pinLength, requestCode, history, origin);
    }

    /**
     * The same as withStep.
     */
    public AuthInfo withMode(int mode, int pinLength) {
        return withStep(mode, pinLength);
    }

    //--------------------------------------------------------------------------------------------
    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(pinLength);
        dest.writeInt(requestCode);
        dest.writeParcelable(history, flags);
        dest.writeParcelable(origin, flags);
    }

    public static final Parcelable.Creator<AuthInfo> CREATOR = new Parcelable.Creator<AuthInfo>() {
        @Override
        public AuthInfo createFromParcel(Parcel source) {
            final int mode = source.readInt();
            final int pinLength = source.readInt();
            final int requestCode = source.readInt();
            final RegistrationHistory history = source.readParcelable(RegistrationHistory.class.getClassLoader());
            final RegistrationHistory origin = source.readParcelable(RegistrationHistory.class.getClassLoader());
            return new AuthInfo(mode, pinLength, requestCode, history, origin);
        }

        @Override
        public AuthInfo[] newArray(int size) {
            return new AuthInfo[size];
        }
    };
}
