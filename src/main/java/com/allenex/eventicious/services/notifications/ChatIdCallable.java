package com.allenex.eventicious.services.notifications;

import java.util.concurrent.Callable;

/**
 * Yields the chat push when called, so its event can be compared inside the notification chain.
 */
final class ChatIdCallable implements Callable<NotificationChatMessage> {
    private final NotificationChatMessage notification;

    private ChatIdCallable(final NotificationChatMessage notification) {
        this.notification = notification;
    }

    static Callable<NotificationChatMessage> create(final NotificationChatMessage notification) {
        return new ChatIdCallable(notification);
    }

    @Override
    public NotificationChatMessage call() {
        return notification;
    }
}
