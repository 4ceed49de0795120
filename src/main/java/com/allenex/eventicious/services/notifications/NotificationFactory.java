/*
 * Picks the notification type from the push payload by key precedence: a newChatMessage key wins
 * even if a url is present, a non-empty url makes a web notification, and anything else becomes an
 * alert, which also receives the title.
 */
package com.allenex.eventicious.services.notifications;

import com.allenex.eventicious.utils.TextUtils2;

import java.util.Map;

/**
 * A factory of {@link Notification} descendants.
 */

final class NotificationFactory {
    static Notification create(final String title, final Map<String, String> data) {
        Notification result = null;

        if (data.containsKey("newChatMessage")) {
            result = new NotificationChatMessage(data);
        } else if (data.containsKey("url") && !TextUtils2.isEmpty((CharSequence) data.get("url"))) {
            result = new NotificationWeb(title, data);
        } else {
            result = new NotificationAlert(title, data);
        }
        return result;
    }
}
