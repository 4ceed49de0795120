/*
 * Plain stand-in for Firebase's messaging service (com.google.firebase.messaging), part of a push
 * service that no package registry serves and these machines cannot reach. A push reaches the app
 * as the system delivers one: an intent that starts the service, whose extras are the data. A new
 * token reaches it from the Firebase app stand-in.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Turns the intents that start it into calls of onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            if (ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        return null;
    }

    public void onMessageReceived(final RemoteMessage message) {
    }

    public void onNewToken(final String token) {
    }

    /**
     * The push service's part: makes the package's messaging service of that class on the
     * application's context and hands it the new token.
     */
    public static void deliverNewToken(final Context application, final String serviceClassName, final String token) {
        final FirebaseMessagingService service;
        try {
            service = (FirebaseMessagingService) Class.forName(serviceClassName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make the messaging service " + serviceClassName, e);
        }
        service.attachBaseContext(application);
        service.onNewToken(token);
    }
}
