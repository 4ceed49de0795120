/*
 * Holds an immutable first and last name that can be passed through a Parcel.
 */
package com.allenex.eventicious.ui.registration.signup;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class Name implements Parcelable {

    public static final Creator<Name> CREATOR = new Creator<Name>() {
        @Override
        public Name createFromParcel(Parcel parcel) {
            // Reads the first name, then the last name, in the same order writeToParcel writes
            // them.
            return new Name(parcel.readString(), parcel.readString());
        }

        @Override
        public Name[] newArray(int i) {
            return new Name[i];
        }
    };

    private final String firstName;
    private final String lastName;

    public Name(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isIncomplete() {
        // True when either part is null or empty; for example ("Ann", "") is incomplete.
        return TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(firstName);
        parcel.writeString(lastName);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
