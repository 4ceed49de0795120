/*
 * Builds the notification services once and hands them out through the NotificationDependencies
 * getters. Both stores wrap the same KeyValueStorage, and the synchronizer receives these same
 * store instances, so the tag and token changes made through the getters are the ones it registers
 * with the hub.
 */
package com.allenex.eventicious.services.notifications;

import android.content.Context;

import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.KeyValueStorage;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.locale.LocaleManager;

public final class DefaultNotificationDependencies implements NotificationComponent.NotificationDependencies {

    private final TagStore tagStore;
    private final TokenStore tokenStore;
    private final TagSynchronizer synchronizer;
    private final NotificationComponent.NotificationPresenter handler;

    public DefaultNotificationDependencies(
            final Context context,
            final AppConfig config,
            final LocaleManager localeManager,
            final KeyValueStorage storage,
            final EventServices.EventManager eventManager,
            final AuthContract.AuthOperations authOperations) {
        tagStore = new TagStore(storage);
        tokenStore = new TokenStore(storage);
        // The stores must exist before this call because the synchronizer's constructor may seed
        // tags and start a registration right away when the hub is configured.
        synchronizer = new TagSynchronizer(context, config, localeManager, eventManager,
                                           tokenStore, tagStore, authOperations);
        handler = new NotificationDispatcher();
    }

    @Override
    public TagStore getTagStore() {
        return tagStore;
    }

    @Override
    public TokenStore getTokenStore() {
        return tokenStore;
    }

    @Override
    public NotificationComponent.NotificationPresenter getHandler() {
        return handler;
    }
}
