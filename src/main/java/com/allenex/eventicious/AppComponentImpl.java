/*
 * Builds every shared service once, in dependency order, and exposes them through the
 * App.AppComponent getters. The constructor first sets up logging, crash reporting, the global
 * RxJava error handler, the Facebook SDK and the Picasso singleton. It then creates the storage,
 * database, locale manager, API client and auth, and only after those the services provider whose
 * event manager the later services need. It ends by feeding two streams into the API client: the
 * current locale code and the auth token for the current event. All fields are final and set in
 * the constructor, so the object is complete before App stores it.
 */
package com.allenex.eventicious;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.allenex.eventicious.api.ApiClient;
import com.allenex.eventicious.api.DataStoreSettings;
import com.allenex.eventicious.api.HttpSettings;
import com.allenex.eventicious.api.client.AccountModels;
import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.db.DatabaseComponent;
import com.allenex.eventicious.db.EventDatabase;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.KeyValueStorage;
import com.allenex.eventicious.services.LogPrinter;
import com.allenex.eventicious.services.LogSender;
import com.allenex.eventicious.services.NavigationStateProvider;
import com.allenex.eventicious.services.Notifier;
import com.allenex.eventicious.services.RxErrorHandler;
import com.allenex.eventicious.services.StartupInitializer;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.analytics.DefaultAnalytics;
import com.allenex.eventicious.services.app.AppProvider;
import com.allenex.eventicious.services.app.badge.BadgeService;
import com.allenex.eventicious.services.app.state.AppStateTracker;
import com.allenex.eventicious.services.assets.AssetFileProvider;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.auth.AuthProvider;
import com.allenex.eventicious.services.auth.core.AuthStore;
import com.allenex.eventicious.services.chats.Chats;
import com.allenex.eventicious.services.chats.ChatsServiceImpl;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.ServicesProviderImpl;
import com.allenex.eventicious.services.context.ContextService;
import com.allenex.eventicious.services.context.ContextServiceImpl;
import com.allenex.eventicious.services.format.DefaultFormatService;
import com.allenex.eventicious.services.format.FormatService;
import com.allenex.eventicious.services.images.AdvertisementResolver;
import com.allenex.eventicious.services.image.AssetRequestHandler;
import com.allenex.eventicious.services.image.ImageCache;
import com.allenex.eventicious.services.image.PicassoImageCache;
import com.allenex.eventicious.services.locale.AppLocale;
import com.allenex.eventicious.services.locale.LocaleManager;
import com.allenex.eventicious.services.notifications.DefaultNotificationDependencies;
import com.allenex.eventicious.services.notifications.NotificationComponent;
import com.allenex.eventicious.services.richtext.RichTextService;
import com.allenex.eventicious.services.richtext.RichTextServiceComponent;
import com.allenex.eventicious.services.strings.AssetStringsProvider;
import com.allenex.eventicious.services.strings.StringsProvider;
import com.allenex.eventicious.services.theme.ThemeService;
import com.allenex.eventicious.utils.DeviceUtils;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;
import io.reactivex.Observable;

import java.util.Locale;

final class AppComponentImpl implements App.AppComponent {

    private final Context context;
    private final DatabaseComponent database;
    private final LocaleManager connectionComponent;
    private final NavigationStateProvider pushService;
    private final BundleApi.Client apiComponent;
    private final EventServices.ServicesProvider servicesComponent;
    private final KeyValueStorage userService;
    private final ThemeService themeComponent;
    private final Analytics analyticsComponent;
    private final NotificationComponent.NotificationDependencies notificationsComponent;
    private final ContextService localeComponent;
    private final StringsProvider stringsComponent;
    private final RichTextService richTextComponent;
    private final FormatService formatComponent;
    private final ImageCache picassoComponent;
    private final AdvertisementResolver cacheComponent;
    private final Chats.Service chatsComponent;
    private final AuthProvider authComponent;
    private final AppProvider.AppStateSource appStateManager;
    private final AppProvider.BadgeSource appPresenter;
    private final AssetFileProvider imageComponent;
    private final AppConfig config;

    AppComponentImpl(final Application application) {
        context = application;

        // Created first because logging, the Facebook SDK, startup, the locale manager and the API
        // client all read from it.
        config = new AppConfig();

        // Registered before the rest of the setup, so anything logged during it reaches both the
        // printer, configured from AppConfig, and the sender.
        Logger.register(new LogPrinter(config));
        Logger.register(new LogSender(context));

        // Initialising dependencies
        Fabric.with(context, new Crashlytics());
        // Sets the process-wide handler RxJava calls for errors that no subscriber can receive,
        // which also covers the streams bound at the end of this constructor.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(new RxErrorHandler());

        // The application id is set before sdkInitialize, which reads it.
        FacebookSdk.setApplicationId(config.getFacebookConfig().getAppId());
        FacebookSdk.sdkInitialize(application);

        appStateManager = new AppStateTracker(application);
        userService = new KeyValueStorage(context);
        imageComponent = new AssetFileProvider(context);
        cacheComponent = new AdvertisementResolver(context);
        // Picasso's memory cache is an LruCache sized from the context, wrapped in
        // PicassoImageCache so the same instance can also be handed out by getCacheComponent.
        picassoComponent = new PicassoImageCache(new com.squareup.picasso.LruCache(context));

        // Installs the global Picasso instance. Picasso accepts this only once per process and
        // throws if a singleton already exists, so this constructor must run only once. Downloads
        // go through AdvertisementResolver, and AssetRequestHandler serves requests from
        // AssetFileProvider.
        Picasso.setSingletonInstance(new Picasso.Builder(context)
                .downloader(cacheComponent)
                .addRequestHandler(new AssetRequestHandler(imageComponent))
                .memoryCache(picassoComponent)
                .build());

        // One Notifier is shared by the startup initializer and the services provider.
        final Notifier notificationComponent = new Notifier(context);

        // Runs before the database, locale manager and API client exist, using only the notifier,
        // config, asset provider and key-value storage.
        new StartupInitializer(notificationComponent, config, imageComponent, userService).initialize();

        database = new EventDatabase(context);
        // Combines the configured locale settings with the shared KeyValueStorage; its observe
        // stream feeds the API client at the end of the constructor.
        connectionComponent = new LocaleManager(config.getLocaleConfig(), userService);
        apiComponent = createApiComponent(context, config);
        // Auth takes the database's event DAO and the API client's auth API, so it must follow
        // both; AuthStore and AuthComponent share the same KeyValueStorage.
        authComponent = new AuthComponent(
                database.eventDao(),
                apiComponent.getAuthApi(),
                userService,
                DeviceUtils.getDeviceId(context),
                new AuthStore(userService)
        );

        // Takes authComponent.users() and operations(), so it is created after auth. Its event
        // manager is then passed to the badge, theme, notification and chat services, which is why
        // they are created after it.
        servicesComponent = new ServicesProviderImpl(
                context,
                config,
                notificationComponent,
                apiComponent,
                database,
                connectionComponent,
                userService,
                appStateManager,
                authComponent.users(),
                authComponent.operations(),
                cacheComponent,
                imageComponent
        );

        appPresenter = new BadgeService(
                context,
                servicesComponent.getEventManager(),
                servicesComponent.settingsStorage(),
                database.eventDao(),
                database.chatDao(),
                database.eventQuery(),
                connectionComponent,
                userService
        );

        // Analytics receives the whole services provider and the app state tracker rather than
        // single services.
        analyticsComponent = new DefaultAnalytics(
                context,
                config,
                servicesComponent,
                appStateManager
        );

        themeComponent = new ThemeService(context, servicesComponent.getEventManager());
        localeComponent = new ContextServiceImpl(context);
        stringsComponent = new AssetStringsProvider(context, connectionComponent);
        richTextComponent = new RichTextServiceComponent(context);
        formatComponent = new DefaultFormatService();
        notificationsComponent = new DefaultNotificationDependencies(
                context,
                config,
                connectionComponent,
                userService,
                servicesComponent.getEventManager(),
                authComponent.operations()
        );

        chatsComponent = new ChatsServiceImpl(
                config,
                servicesComponent.getEventManager(),
                servicesComponent.settingsStorage(),
                database.eventQuery(),
                database.eventDao(),
                database.chatDao(),
                connectionComponent,
                userService,
                appStateManager
        );

        // Takes no dependencies, so its place in the order does not matter.
        pushService = new NavigationStateProvider();

        // Binding data
        final Observable<String> localeStream = connectionComponent.observe().map(AppLocale::getCode);

        apiComponent.setLocaleSource(localeStream);

        // For each event emitted by the event manager, switchMap subscribes to the token stream
        // for that event's id and disposes of the previous one. So when event A is followed by
        // event B, tokens from A's stream no longer reach the API client.
        final Observable<String> eventStream = servicesComponent.getEventManager().observeEvents()
                .map(EventServices.EventData::getId)
                .switchMap(authComponent.users()::observeToken);

        // Binding comes last because both streams need authComponent and servicesComponent to
        // exist.
        apiComponent.setTokenSource(eventStream);
    }

    /**
     * Getter names do not match the types they return, so go by the type: getChatsService returns
     * the KeyValueStorage, getPicasso the AdvertisementResolver and getEventsComponent the
     * AssetFileProvider.
     */
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public AppConfig getConfig() {
        return config;
    }

    @Override
    public AppProvider.AppStateSource getAppState() {
        return appStateManager;
    }

    @Override
    public AppProvider.BadgeSource getAppPresenter() {
        return appPresenter;
    }

    @Override
    public DatabaseComponent getDatabase() {
        return database;
    }

    @Override
    public BundleApi.Client getApiComponent() {
        return apiComponent;
    }

    @Override
    public NotificationComponent.NotificationDependencies getNotificationsComponent() {
        return notificationsComponent;
    }

    @Override
    public EventServices.ServicesProvider getServicesComponent() {
        return servicesComponent;
    }

    @Override
    public LocaleManager getConfigComponent() {
        return connectionComponent;
    }

    @Override
    public KeyValueStorage getChatsService() {
        return userService;
    }

    @Override
    public ImageCache getCacheComponent() {
        return picassoComponent;
    }

    @Override
    public AdvertisementResolver getPicasso() {
        return cacheComponent;
    }

    @Override
    public ThemeService getThemeComponent() {
        return themeComponent;
    }

    @Override
    public Analytics getAnalyticsComponent() {
        return analyticsComponent;
    }

    @Override
    public AssetFileProvider getEventsComponent() {
        return imageComponent;
    }

    @Override
    public ContextService getLocaleComponent() {
        return localeComponent;
    }

    @Override
    public RichTextService getRichTextComponent() {
        return richTextComponent;
    }

    @Override
    public StringsProvider getStringsComponent() {
        return stringsComponent;
    }

    @Override
    public FormatService getFormatComponent() {
        return formatComponent;
    }

    @Override
    public AuthProvider getAuthComponent() {
        return authComponent;
    }

    @Override
    public Chats.Service getChatsComponent() {
        return chatsComponent;
    }

    @Override
    public NavigationStateProvider getPushService() {
        return pushService;
    }

    /**
     * HttpSettings receives the host, the API version and the app's cache directory.
     * DataStoreSettings receives the data-store host, credentials and environment-specific
     * collection names.
     */
    private static BundleApi.Client createApiComponent(final Context context, final AppConfig config) {
        final HttpSettings cacheSettings = new HttpSettings();

        cacheSettings.setHost(config.getServerConfig().getHost());
        cacheSettings.setApiVersion(config.getServerConfig().getApiVersion());
        cacheSettings.setCacheDir(context.getCacheDir());

        // Upper-casing with Locale.US keeps the suffix independent of the device locale; an
        // environment "dev" gives "DEV" and so the collection "AttendeesDEV".
        final String collectionSuffix = config.getServerConfig().getEnvironment().toUpperCase(Locale.US);

        final DataStoreSettings collections = new DataStoreSettings();

        collections.setHost(config.getServerConfig().getHost());
        collections.setApplicationId(config.getServerConfig().getApplicationId());
        collections.setApiKey(config.getServerConfig().getApiKey());
        collections.setAttendeesCollection("Attendees" + collectionSuffix);
        collections.setQuestionsCollection("Questions" + collectionSuffix);
        collections.setQuestionLikesCollection("QuestionLikes" + collectionSuffix);
        collections.setPageSize(500);

        // ApiClient combines both settings objects, and AccountModels wraps it together with the
        // collection settings to become the BundleApi.Client the rest of the app uses.
        final ApiClient settings = new ApiClient(cacheSettings, collections);

        return new AccountModels(settings, collections);
    }
}
