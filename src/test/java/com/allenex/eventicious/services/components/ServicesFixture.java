package com.allenex.eventicious.services.components;

import android.app.Application;
import android.provider.Settings;

import com.allenex.eventicious.api.ApiClient;
import com.allenex.eventicious.api.DataStoreSettings;
import com.allenex.eventicious.api.HttpSettings;
import com.allenex.eventicious.api.client.AccountModels;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.config.ServerConfig;
import com.allenex.eventicious.db.EventDatabase;
import com.allenex.eventicious.services.KeyValueStorage;
import com.allenex.eventicious.services.Notifier;
import com.allenex.eventicious.services.app.state.AppStateTracker;
import com.allenex.eventicious.services.assets.AssetFileProvider;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.auth.core.AuthStore;
import com.allenex.eventicious.services.images.AdvertisementResolver;
import com.allenex.eventicious.services.locale.AppLocale;
import com.allenex.eventicious.services.locale.LocaleManager;
import com.allenex.eventicious.utils.DeviceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * The event services as AppComponentImpl wires them, against the stand-in server on a free
 * loopback port. The device id is "device-1".
 */
public final class ServicesFixture {

    public final Application context = RuntimeEnvironment.getApplication();
    public final StubServer server;
    public final AppConfig config;
    public final AccountModels api;
    public final EventDatabase database;
    public final AuthComponent auth;
    public final ServicesProviderImpl services;

    public ServicesFixture() throws IOException {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        server = new StubServer(new File("stubs/server/data.json"), 0);
        System.setProperty(ServerConfig.HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
        config = new AppConfig();
        api = createApi();

        final AppStateTracker appState = new AppStateTracker(context);
        final KeyValueStorage storage = new KeyValueStorage(context);
        database = new EventDatabase(context);
        final LocaleManager locales = new LocaleManager(config.getLocaleConfig(), storage);
        auth = new AuthComponent(database.eventDao(), api.getAuthApi(), storage, DeviceUtils.getDeviceId(context),
                                 new AuthStore(storage));
        services = new ServicesProviderImpl(context, config, new Notifier(context), api, database, locales, storage,
                                            appState, auth.users(), auth.operations(), new AdvertisementResolver(context),
                                            new AssetFileProvider(context));

        api.setLocaleSource(locales.observe().map(AppLocale::toTag));
        api.setTokenSource(services.eventManager().observeEvents()
                                   .map(EventServices.EventData::getId)
                                   .switchMap(auth.users()::observeToken));
    }

    /**
     * A client built as AppComponentImpl.createApiComponent builds it.
     */
    public AccountModels createApi() {
        final HttpSettings cacheSettings = new HttpSettings();
        cacheSettings.setHost(config.getServerConfig().getHost());
        cacheSettings.setApiVersion(config.getServerConfig().getApiVersion());
        cacheSettings.setCacheDir(context.getCacheDir());
        final String collectionSuffix = config.getServerConfig().getEnvironment().toUpperCase(Locale.US);
        final DataStoreSettings collections = new DataStoreSettings();
        collections.setHost(config.getServerConfig().getHost());
        collections.setApplicationId(config.getServerConfig().getApplicationId());
        collections.setApiKey(config.getServerConfig().getApiKey());
        collections.setAttendeesCollection("Attendees" + collectionSuffix);
        collections.setQuestionsCollection("Questions" + collectionSuffix);
        collections.setQuestionLikesCollection("QuestionLikes" + collectionSuffix);
        collections.setPageSize(500);
        return new AccountModels(new ApiClient(cacheSettings, collections), collections);
    }

    /**
     * The token of the attendee after a PIN sign-in to the event, taken straight from the server.
     */
    public String pinToken(long eventId, String attendeeId) {
        api.getUserApi().getPinStatus(eventId, attendeeId).blockingGet();
        return api.getAuthApi().signIn(eventId, server.sentPin(attendeeId)).blockingGet().getToken();
    }

    public void close() {
        database.close();
        server.stop();
        System.clearProperty(ServerConfig.HOST_PROPERTY);
    }

    /**
     * Waits up to ten seconds for work on background threads to make the condition true.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met in time");
            }
            Thread.sleep(100);
        }
    }
}
