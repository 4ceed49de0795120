/*
 * Routes each notification to the handler registered for its exact runtime class, with one handler
 * each for alerts, web links and chat messages. open and show look up the handler and delegate;
 * showInApp and showInService simply forward to them. A notification whose class has no entry,
 * including a subclass of a registered type, is ignored without error.
 */
package com.allenex.eventicious.services.notifications;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

final class NotificationDispatcher implements NotificationRouter.Handler {
    private final Map<Class<? extends Notification>, NotificationHandler<? extends Notification>> handlers;

    NotificationDispatcher() {
        this.handlers = new HashMap<>();
        handlers.put(NotificationAlert.class, new AlertNotificationHandler());
        handlers.put(NotificationWeb.class, new WebNotificationHandler());
        handlers.put(NotificationChatMessage.class, new ChatMessageNotificationHandler());
    }

    @Override
    public <T extends Notification> void open(final Context context, final T notification) {
        final NotificationHandler<T> result = getHandler(notification);
        if (null != result) {
            result.open(context, notification);
        }
    }

    @Override
    public <T extends Notification> void show(final NotificationService notificationService, final T notification) {
        final NotificationHandler<T> result = getHandler(notification);
        if (null != result) {
            result.show(notificationService, notification);
        }
    }

    @Override
    public <T extends Notification> void showInApp(final Context context, final T notification) {
        open(context, notification);
    }

    @Override
    public <T extends Notification> void showInService(final NotificationService service, final T notification) {
        show(service, notification);
    }

    @SuppressWarnings("unchecked")
    private <T extends Notification> NotificationHandler<T> getHandler(final T notification) {
        // getClass gives the exact runtime class, so the HashMap lookup matches only the
        // registered classes themselves. The unchecked cast relies on each handler being stored
        // under the class it handles.
        final Class<? extends Notification> key = notification.getClass();
        return (NotificationHandler<T>) handlers.get(key);
    }
}
