/*
 * Builds one ChatSessionManager from the app's config, event, database, locale, storage and
 * app-state services, and hands that same instance out as the chat session provider.
 */
package com.allenex.eventicious.services.chats;

import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.KeyValueStorage;
import com.allenex.eventicious.services.app.AppProvider;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.locale.LocaleManager;

/**
 * The chats of the app: one ChatSessionManager keeps a session running for each event with a chat.
 */
public final class ChatsServiceImpl implements Chats.Service {

    private final ChatSessionManager sessions;

    public ChatsServiceImpl(final AppConfig config,
                            final EventServices.EventManager eventManager,
                            final EventServices.SettingsStorage settingsStorage,
                            final EventDatabase2.EventQuery eventQuery,
                            final EventDatabase2.EventDao eventDao,
                            final EventDatabase2.ChatDao chatDao,
                            final LocaleManager localeManager,
                            final KeyValueStorage keyValueStorage,
                            final AppProvider.AppStateSource appStateSource) {
        // Every dependency passes straight through, so one manager exists for each service
        // instance.
        sessions = new ChatSessionManager(config, eventManager, settingsStorage, eventQuery, eventDao, chatDao,
                localeManager, keyValueStorage, appStateSource);
    }

    @Override
    public Chats.ChatSessionProvider getChatsRepository() {
        // Returns the same manager on every call, so all callers share the sessions it keeps.
        return sessions;
    }
}
