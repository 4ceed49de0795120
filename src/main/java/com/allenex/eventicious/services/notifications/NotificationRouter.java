package com.allenex.eventicious.services.notifications;

import android.content.Context;

/**
 * Routes each notification to the handler of its type.
 */
interface NotificationRouter {

    interface Handler extends NotificationComponent.NotificationPresenter {

        /**
         * Acts on the notification the user opened, e.g. shows its screen.
         */
        <T extends Notification> void open(Context context, T notification);

        /**
         * Shows the received notification, e.g. in the system tray.
         */
        <T extends Notification> void show(NotificationService notificationService, T notification);
    }
}
