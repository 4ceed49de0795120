/*
 * Plain stand-in for the VK SDK (com.vk.sdk), a sign-in service these machines cannot reach. It
 * lets the app's code run: a sign-in attempt is reported cancelled, and no token is ever made.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

/**
 * Entry point of the SDK. A real sign-in runs in an activity and its outcome arrives through
 * onActivityResult; the stand-in starts none, and reports a requested sign-in cancelled at the next
 * activity result it is given.
 */
public final class VKSdk {
    private static boolean loginRequested;

    private VKSdk() {
    }

    public static void initialize(final Context context, final int appId, final String apiVersion) {
    }

    public static void login(final Activity activity, final String... scope) {
        loginRequested = true;
    }

    public static boolean onActivityResult(final int requestCode, final int resultCode, final Intent data,
                                           final VKCallback<VKAccessToken> callback) {
        if (!loginRequested) {
            return false;
        }
        loginRequested = false;
        callback.onError(new VKError(VKError.VK_CANCELED));
        return true;
    }
}
