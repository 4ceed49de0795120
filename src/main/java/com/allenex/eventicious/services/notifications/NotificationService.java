/*
 * Receives Firebase data messages, turns each into a Notification through NotificationFactory and
 * passes it to the presenter, whose handlers call back showNotification to post it. New push
 * tokens go to the TokenStore. showNotification builds the system notification that every type
 * shares and lets the caller adjust the builder before the tap intent is attached.
 */
package com.allenex.eventicious.services.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.allenex.eventicious.App;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.MainActivity;
import com.allenex.openplant1.mercurydevelios.R;

import java.util.Map;

public final class NotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        super.onMessageReceived(message);

        final Map<String, String> data = message.getData();
        Logger.debug("NotificationService", "Notification received: %s", data);

        final App.AppComponent component = App.get(this).getComponent();
        // The app's label resource is resolved to text and given to the factory as the app name.
        final com.allenex.eventicious.services.notifications.Notification notification =
                NotificationFactory.create(getString(component.getContext()
                                                              .getApplicationInfo().labelRes), data);
        component.getNotificationsComponent().getHandler().showInService(this, notification);
    }

    /**
     * Keeps the push token; TagSynchronizer registers it with the hub under the stored tags.
     */
    @Override
    public void onNewToken(final String token) {
        App.get(this).getComponent().getNotificationsComponent().getTokenStore().setToken(token);
    }

    public void showNotification(
            final com.allenex.eventicious.services.notifications.Notification notification,
            final BuilderCustomizer builderCustomizer) {
        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the system service nothing can be posted, so the notification is dropped after a
        // warning.
        if (notificationManager == null) {
            Logger.warn("NotificationService",
                        "Unable to display notification: system notification manager is missing");
            return;
        }

        final String channelId = "eventicious";

        // Channels exist from API 26 on, and there a notification is not shown unless its channel
        // is registered, so the channel is created before posting.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId,
                                                                  getString(R.string.app_name),
                                                                  NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        final App.AppComponent component = App.get(this).getComponent();

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        builder.setSmallIcon(R.drawable.notification);
        builder.setContentTitle(notification.getTitle());
        builder.setContentText(notification.getType());
        builder.setColor(component.getConfig().getTheme().getColors().getPrimary());

        builder.setStyle(notification.createBuilder());
        builder.setAutoCancel(true);
        // 1 is high priority and -1 turns on every default (sound, vibration, lights); these
        // matter on versions below API 26, where there are no channels.
        builder.setPriority(1);
        builder.setDefaults(-1);

        // Runs after the common settings, so a customizer can override them, but before the
        // content intent, which is always set here.
        builderCustomizer.customize(builder);

        final Intent activityIntent = new Intent(this, MainActivity.class);
        activityIntent.putExtra("notification", notification);
        // The hash code serves as both request code and notification id; Notification does not
        // override hashCode, so each object gets its own identity hash, its own PendingIntent and
        // its own system entry.
        builder.setContentIntent(PendingIntent.getActivity(this,
                                            notification.hashCode(),
                                            activityIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        notificationManager.notify(notification.hashCode(), builder.build());
    }

    /**
     * Customizer that leaves the builder unchanged.
     */
    static final BuilderCustomizer noOpCallback = builder -> {
    };

    @FunctionalInterface
    interface BuilderCustomizer {
        void customize(final NotificationCompat.Builder builder);
    }

}
