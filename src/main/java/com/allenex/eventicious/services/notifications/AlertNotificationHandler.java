/*
 * Presents alert notifications: open shows an in-app dialog with a single OK button, and show
 * passes the alert to NotificationService to post a system notification with no extra builder
 * changes.
 */
package com.allenex.eventicious.services.notifications;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.allenex.eventicious.dialogs.DialogListeners;
import com.allenex.openplant1.mercurydevelios.R;

final class AlertNotificationHandler implements NotificationHandler<NotificationAlert> {
    @Override
    public void open(final Context context, final NotificationAlert notification) {
        // The long in-app message is shown when present; when it is null or empty, the dialog
        // falls back to the title.
        new AlertDialog.Builder(context)
                .setMessage(!TextUtils.isEmpty(notification.getLongMessage())
                            ? notification.getLongMessage()
                            : notification.getTitle())
                .setPositiveButton(R.string.common_ok, DialogListeners.dismiss())
                .show();
    }

    @Override
    public void show(final NotificationService service, final NotificationAlert notification) {
        service.showNotification(notification, NotificationService.noOpCallback);
    }
}
