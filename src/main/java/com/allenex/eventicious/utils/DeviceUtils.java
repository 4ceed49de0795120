package com.allenex.eventicious.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Facts about the device the app runs on.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The device's Android id. Favorites, questions and sign-ins use it as the id of the user who
     * has not signed in.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
