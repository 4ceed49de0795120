package com.allenex.eventicious.ui.common;

import android.os.Parcelable;

import com.allenex.eventicious.ui.splash.SplashKey;

import flow.KeyParceler;

/**
 * Saves the navigation history with the activity's state. Keys that are Parcelable are saved as
 * they are; a key that is not comes back as the splash screen, which sends the user on from there.
 */
public final class ActivityHandler implements KeyParceler {

    @Override
    public Parcelable toParcelable(Object key) {
        return key instanceof Parcelable ? (Parcelable) key : new SplashKey();
    }

    @Override
    public Object toKey(Parcelable parcelable) {
        return parcelable;
    }
}
