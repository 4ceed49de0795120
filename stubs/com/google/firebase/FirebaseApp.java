/*
 * Plain stand-in for Firebase's app (com.google.firebase), part of a push service that no package
 * registry serves and these machines cannot reach. Setting it up reaches no server: the push token
 * is made on this device and handed to the app's messaging service, as the push service hands it.
 */
package com.google.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * The Firebase app of the process.
 */
public final class FirebaseApp {

    private FirebaseApp() {
    }

    /**
     * Hands the device's push token to the package's messaging service (its onNewToken), as the
     * push service does when it first makes the token: later on the main thread, once the caller
     * is done.
     */
    public static FirebaseApp initializeApp(final Context context, final FirebaseOptions options) {
        final Context application = context.getApplicationContext();
        final Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .setPackage(context.getPackageName());
        for (final ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
            new Handler(Looper.getMainLooper()).post(() -> FirebaseMessagingService.deliverNewToken(
                    application, info.serviceInfo.name, FirebaseInstanceId.getInstance().getToken()));
        }
        return new FirebaseApp();
    }
}
