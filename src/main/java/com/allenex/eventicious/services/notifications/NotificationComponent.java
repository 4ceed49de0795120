/*
 * Contracts for the notification module: a presenter with one entry point for in-app display and
 * one for the messaging service, and the dependencies that expose the stores and that presenter.
 */
package com.allenex.eventicious.services.notifications;

import android.content.Context;

public interface NotificationComponent {

    interface NotificationPresenter {
        <T extends Notification> void showInApp(final Context context, final T notification);

        <T extends Notification> void showInService(NotificationService service, T notification);
    }

    interface NotificationDependencies {
        TagStore getTagStore();

        TokenStore getTokenStore();

        NotificationPresenter getHandler();
    }

}
