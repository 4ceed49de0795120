/*
 * Plain stand-in for Firebase's app (com.google.firebase), part of a push service that no package
 * registry serves and these machines cannot reach. Setting it up reaches no server: the push token
 * is made on this device and handed to the app's messaging service, as the system would hand it.
 */
package com.google.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * The one Firebase app of the process.
 */
public final class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;
    private final FirebaseOptions options;

    private FirebaseApp(final Context context, final FirebaseOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Keeps the app and starts the package's messaging service with the new push token, as the
     * system starts it for a token that the service has not seen.
     */
    public static synchronized FirebaseApp initializeApp(final Context context, final FirebaseOptions options) {
        instance = new FirebaseApp(context.getApplicationContext(), options);

        final Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .setPackage(context.getPackageName());
        for (final ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
            context.startService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                    .setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
                    .putExtra(FirebaseMessagingService.EXTRA_TOKEN, FirebaseInstanceId.getInstance().getToken()));
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
