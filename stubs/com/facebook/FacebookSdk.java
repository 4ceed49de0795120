/*
 * Plain stand-in for the Facebook SDK (com.facebook), a sign-in service these machines cannot
 * reach. It lets the app's code run and starts nothing.
 */
package com.facebook;

import android.content.Context;

/**
 * Setup of the SDK for the app.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void setApplicationId(final String id) {
    }

    public static void sdkInitialize(final Context context) {
    }
}
