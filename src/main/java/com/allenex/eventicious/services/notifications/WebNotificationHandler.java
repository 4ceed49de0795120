/*
 * Handles web notifications: open moves the app's Flow history to a web screen for the
 * notification's URL, and show posts the system notification unchanged.
 */
package com.allenex.eventicious.services.notifications;

import android.content.Context;

import com.allenex.eventicious.ui.web.WebKey;
import com.allenex.eventicious.ui.web.resources.WebResourceUtils;

import flow.Flow;

final class WebNotificationHandler implements NotificationHandler<NotificationWeb> {
    @Override
    public void open(final Context context, final NotificationWeb notification) {
        // A notification without a URL does nothing when opened.
        if (notification.getUrl() != null) {
            Flow.get(context).set(
                    new WebKey(WebResourceUtils.fromUrl(notification.getUrl(), null))
            );
        }
    }

    @Override
    public void show(final NotificationService service, final NotificationWeb notification) {
        service.showNotification(notification, NotificationService.noOpCallback);
    }
}
