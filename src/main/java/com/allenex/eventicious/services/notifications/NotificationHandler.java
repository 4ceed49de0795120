/*
 * Per-type contract the dispatcher calls: show receives the notification service, open an Android
 * context.
 */
package com.allenex.eventicious.services.notifications;

import android.content.Context;

interface NotificationHandler<T extends Notification> {
    void show(final NotificationService notificationService, final T notification);

    void open(final Context context, final T notification);
}
