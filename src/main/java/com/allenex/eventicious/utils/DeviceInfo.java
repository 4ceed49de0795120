package com.allenex.eventicious.utils;

import android.content.Context;

/**
 * Facts about this installation of the app.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The id the app goes by with the server while the user has not signed in: the device's id,
     * see {@link DeviceUtils#getDeviceId(Context)}.
     */
    public static String getInstallationId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }
}
