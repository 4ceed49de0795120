/*
 * Holds the process-wide dependency container for the Android application. onCreate builds one
 * AppComponentImpl and keeps it, and any Context can reach it through
 * App.get(context).getComponent(). Configuration changes go through the container's LocaleManager
 * before the system resources and the superclass see them. The field is only set once onCreate has
 * run, so getComponent returns null before that.
 */
package com.allenex.eventicious;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;

import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.db.DatabaseComponent;
import com.allenex.eventicious.services.KeyValueStorage;
import com.allenex.eventicious.services.NavigationStateProvider;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.app.AppProvider;
import com.allenex.eventicious.services.assets.AssetFileProvider;
import com.allenex.eventicious.services.auth.AuthProvider;
import com.allenex.eventicious.services.chats.Chats;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.context.ContextService;
import com.allenex.eventicious.services.format.FormatService;
import com.allenex.eventicious.services.images.AdvertisementResolver;
import com.allenex.eventicious.services.image.ImageCache;
import com.allenex.eventicious.services.locale.LocaleManager;
import com.allenex.eventicious.services.notifications.NotificationComponent;
import com.allenex.eventicious.services.richtext.RichTextService;
import com.allenex.eventicious.services.strings.StringsProvider;
import com.allenex.eventicious.services.theme.ThemeService;

public class App extends MultiDexApplication {

    private AppComponent component;

    @Override
    public void onCreate() {
        super.onCreate();

        // super.onCreate runs first, and the container is then built once per Application instance
        // and kept for the life of the process.
        component = new AppComponentImpl(this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // The LocaleManager returned by getConfigComponent adjusts the incoming configuration, and
        // from here on the returned object is used instead of newConfig.
        final Configuration config = component.getConfigComponent().applyConfiguration(newConfig);

        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // The adjusted configuration, not the raw one, is passed to the superclass, which hands it
        // on to callbacks registered on the Application.
        super.onConfigurationChanged(config);
    }

    public AppComponent getComponent() {
        return component;
    }

    public static App get(final Context context) {
        // Casts the application context, so it works from any Activity or Service context but
        // throws ClassCastException if the process's application class is not App.
        return (App)context.getApplicationContext();
    }

    /**
     * In AppComponentImpl, each getter returns the single instance created in its constructor.
     */
    public interface AppComponent {

        Context getContext();

        AppConfig getConfig();

        AppProvider.AppStateSource getAppState();

        AppProvider.BadgeSource getAppPresenter();

        DatabaseComponent getDatabase();

        BundleApi.Client getApiComponent();

        NotificationComponent.NotificationDependencies getNotificationsComponent();

        EventServices.ServicesProvider getServicesComponent();

        LocaleManager getConfigComponent();

        KeyValueStorage getChatsService();

        ImageCache getCacheComponent();

        AdvertisementResolver getPicasso();

        ThemeService getThemeComponent();

        Analytics getAnalyticsComponent();

        AssetFileProvider getEventsComponent();

        ContextService getLocaleComponent();

        RichTextService getRichTextComponent();

        StringsProvider getStringsComponent();

        FormatService getFormatComponent();

        AuthProvider getAuthComponent();

        Chats.Service getChatsComponent();

        NavigationStateProvider getPushService();

    }
}
