package com.allenex.eventicious.ui.registration.welcome;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.openplant1.mercurydevelios.R;

import flow.ClassKey;
import flow.Flow;

/**
 * Screen shown once the user has signed in or registered; its button goes on to the screen the
 * auth flow was opened from, which lies below it in the history.
 */
public final class WelcomeKey extends ClassKey implements Parcelable, ScreenKey {

    public WelcomeKey() {
    }

    @Override
    public View createView(Context context) {
        final View view = LayoutInflater.from(context).inflate(R.layout.v_reg_welcome, null);
        view.findViewById(R.id.reg_welcome_continue).setOnClickListener(button -> Flow.get(button).goBack());
        return view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<WelcomeKey> CREATOR = new Parcelable.Creator<WelcomeKey>() {
        @Override
        public WelcomeKey createFromParcel(Parcel source) {
            return new WelcomeKey();
        }

        @Override
        public WelcomeKey[] newArray(int size) {
            return new WelcomeKey[size];
        }
    };
}
