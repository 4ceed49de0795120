/*
 * Builds the event-level services once, in dependency order. Settings storage comes first, then
 * the sync manager that receives it, then the event manager that receives both. The session
 * tracker, the questions and surveys updaters, favorites sync and the session service follow, and
 * each of these takes the event manager. Each accessor returns the instance made in the
 * constructor, so all callers share one of each. currentEventActions hands out the sync manager
 * itself.
 */
package com.allenex.eventicious.services.components;

import android.content.Context;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.db.DatabaseComponent;
import com.allenex.eventicious.services.EventFileProvider;
import com.allenex.eventicious.services.KeyValueStorage;
import com.allenex.eventicious.services.images.AdvertisementResolver;
import com.allenex.eventicious.services.app.AppProvider;
import com.allenex.eventicious.services.assets.AssetFileProvider;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.locale.LocaleManager;
import com.allenex.eventicious.services.session.SessionService;
import com.allenex.eventicious.services.session.SessionServiceImpl;
import com.allenex.eventicious.services.sync.EventSyncManager;

/**
 * The class aggregates working with various APIs, sync, etc.
 */
public final class ServicesProviderImpl implements EventServices.ServicesProvider {

    private final EventServices.EventManager eventManager;
    private final EventServices.SettingsStorage settingsStorage;
    private final EventSyncManager eventSync;
    private final SessionTracker sessionTracker;
    private final QuestionsUpdater questionsUpdater;
    private final SurveysUpdater surveysUpdater;
    private final EventServices.FavoritesActions favoritesActions;
    private final SessionService sessionService;

    public ServicesProviderImpl(Context context,
                                AppConfig config,
                                EventFileProvider fileProvider,
                                BundleApi.EventApi eventApi,
                                DatabaseComponent database,
                                LocaleManager localeManager,
                                KeyValueStorage keyValueStorage,
                                AppProvider.AppStateSource appState,
                                AuthContract.UserStore userStore,
                                AuthContract.AuthOperations authOperations,
                                AdvertisementResolver advertisementResolver,
                                AssetFileProvider assetFileProvider) {

        // Created first because both the sync manager and the event manager receive it.
        settingsStorage = new SettingsStorageImpl(fileProvider);

        eventSync = new EventSyncManager(context,
                                         config,
                                         settingsStorage,
                                         database,
                                         eventApi,
                                         authOperations,
                                         userStore,
                                         localeManager,
                                         advertisementResolver,
                                         assetFileProvider);

        // Gets the same eventSync and settingsStorage instances, which it passes on to every
        // CurrentEvent it creates.
        eventManager = new EventManagerImpl(context,
                                            settingsStorage,
                                            eventSync,
                                            database,
                                            localeManager,
                                            keyValueStorage,
                                            appState,
                                            authOperations);

        // One tracker, handed to both the questions updater and the surveys updater.
        sessionTracker = new SessionTracker();

        questionsUpdater = new QuestionsUpdater(context,
                                                eventManager,
                                                sessionTracker,
                                                database,
                                                eventApi,
                                                keyValueStorage,
                                                appState);

        surveysUpdater = new SurveysUpdater(eventManager,
                                            sessionTracker,
                                            appState,
                                            eventApi,
                                            database);

        // Constructing FavoritesSync subscribes to the app state at once, so sync starts whenever
        // FOREGROUND is emitted, with no further call.
        favoritesActions = new FavoritesSync(context,
                                             database,
                                             eventManager,
                                             database.favoritesRepo(),
                                             eventApi.favoritesApi(),
                                             appState);

        // The session service reads the same event manager instance.
        sessionService = new SessionServiceImpl(eventManager, userStore);
    }

    @Override
    public EventServices.EventManager eventManager() {
        return eventManager;
    }

    @Override
    public EventServices.SettingsStorage settingsStorage() {
        return settingsStorage;
    }

    @Override
    public EventServices.CurrentEventActions currentEventActions() {
        // The sync manager itself serves as CurrentEventActions.
        return eventSync;
    }

    @Override
    public SessionTracker sessionTracker() {
        return sessionTracker;
    }

    @Override
    public QuestionsUpdater questionsUpdater() {
        return questionsUpdater;
    }

    @Override
    public EventServices.FavoritesActions favoritesActions() {
        return favoritesActions;
    }

    @Override
    public EventServices.EventManager getEventManager() {
        // Same instance as eventManager().
        return eventManager;
    }

    @Override
    public QuestionsUpdater getQuestionsUpdater() {
        // Same instance as questionsUpdater().
        return questionsUpdater;
    }

    @Override
    public SessionService getSessionService() {
        return sessionService;
    }
}
