/*
 * Plain stand-in for the VK SDK (com.vk.sdk), a sign-in service these machines cannot reach. It
 * lets the app's code run: a sign-in attempt is reported cancelled, and no token is ever made.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;

import java.lang.reflect.Method;

/**
 * Entry point of the SDK. A real sign-in runs in an activity and its outcome arrives through
 * onActivityResult; the stand-in has no sign-in screen to start, so the activity gets at once the
 * result that the system hands back for a sign-in screen the user closed (RESULT_CANCELED), and a
 * requested sign-in is reported cancelled at the next activity result it is given.
 */
public final class VKSdk {
    /**
     * The request code of the sign-in's activity result.
     */
    private static final int LOGIN_REQUEST_CODE = 0x7b6;

    private static boolean loginRequested;

    private VKSdk() {
    }

    public static void initialize(final Context context, final int appId, final String apiVersion) {
    }

    public static void login(final Activity activity, final String... scope) {
        loginRequested = true;
        // Delivered on the main thread after the tap, as the system delivers an activity result.
        new Handler(Looper.getMainLooper()).post(() -> returnResult(activity, LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED));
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

    /**
     * Calls the activity's onActivityResult, which the system calls when an activity started for
     * a result finishes.
     */
    private static void returnResult(final Activity activity, final int requestCode, final int resultCode) {
        try {
            final Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to return the sign-in's result", e);
        }
    }
}
