/*
 * Hosts a Flow-based single-activity UI. The activity installs Flow with a splash default key in
 * attachBaseContext, then wires the Dispatcher to the main container in onCreate. While the
 * history top is a SplashKey, launch notifications, activity results and permission results are
 * queued rather than delivered. onFinishTraversal drains the queues once a non-splash screen has
 * been reached. The activity also serves as its own activity, navigation and window service, and
 * forwards saved state to stateful service factories.
 */
package com.allenex.eventicious.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.notifications.Notification;
import com.allenex.eventicious.services.notifications.NotificationComponent;
import com.allenex.eventicious.ui.common.ActivityHandler;
import com.allenex.eventicious.ui.common.navigation.Dispatcher;
import com.allenex.eventicious.ui.common.navigation.Stateful;
import com.allenex.eventicious.ui.common.navigation.dispatcher.DispatcherListener;
import com.allenex.eventicious.ui.common.activity.ActivityService;
import com.allenex.eventicious.ui.common.navigation.NavigationService;
import com.allenex.eventicious.ui.common.services.WindowService;
import com.allenex.eventicious.ui.common.widget.ImageViewInflaterFactory;
import com.allenex.eventicious.ui.country.CountrySelectorService;
import com.allenex.eventicious.ui.lang.LanguageSelectorController;
import com.allenex.eventicious.ui.profile.edit.ProfileEditService;
import com.allenex.eventicious.ui.registration.RegistrationService;
import com.allenex.eventicious.ui.splash.SplashKey;
import com.allenex.openplant1.mercurydevelios.R;

import flow.Flow;
import flow.HistoryFilter;
import com.allenex.eventicious.ui.common.navigation.FlowInstaller;
import flow.ServicesFactory;
import flow.Traversal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MainActivity extends AppCompatActivity
        implements com.imagepicker.permissions.OnImagePickerPermissionsCallback, UiServices.UiServicesListener, DispatcherListener, ActivityService,
        NavigationService, WindowService, LanguageSelectorController.LanguageChangeListener {
    /**
     * Notifications that arrive while the splash screen is on top wait here until the first
     * traversal to a non-splash screen.
     */
    private final Queue<Notification> notificationQueue = new LinkedList<>();
    /**
     * Activity results that arrive during the splash screen are held here so the dispatcher only
     * receives them once a real screen is showing.
     */
    private final Queue<ActivityResult> activityResultQueue = new LinkedList<>();
    /**
     * Permission results that arrive during the splash screen wait here and are delivered after
     * the activity results queue is drained.
     */
    private final Queue<PermissionResult> permissionResultQueue = new LinkedList<>();
    /**
     * Its stateful list is only filled by createServices in attachBaseContext, so state restore in
     * onCreate depends on that call having run first.
     */
    private final ServiceRegistry services = new ServiceRegistry();

    /**
     * Assigned inside the FlowInstaller chain in attachBaseContext, so it is non-null by the time
     * onCreate configures it.
     */
    private Dispatcher dispatcher;
    private UiServices uiServices;
    private NotificationComponent.NotificationPresenter notificationPresenter;
    private LanguageSelectorController languageSelectorController;

    /**
     * A one-shot listener: dispatchPermissionResult clears it after it handles a single result,
     * and later results go to the dispatcher.
     */
    private com.facebook.react.modules.core.PermissionListener permissionListener;

    /**
     * Runs before onCreate, so Flow and its service factories exist before any view is inflated;
     * recreate() repeats this whole setup.
     */
    @Override
    protected void attachBaseContext(final Context baseContext) {
        uiServices = new UiServices(this);
        languageSelectorController = new LanguageSelectorController(this, baseContext);

        final App.AppComponent appComponent = App.get(baseContext).getComponent();
        final FlowInstaller flowBuilder = FlowInstaller
                .configure(appComponent.getConfigComponent().wrapContext(baseContext), this)
                .defaultKey(new SplashKey())
                .dispatcher(dispatcher = new Dispatcher())
                .keyParceler(new ActivityHandler())
                // Any history that does not start at the splash screen gets it pushed on top
                .historyFilter((HistoryFilter) history -> history.top() instanceof SplashKey
                        ? history
                        : history.buildUpon().push(new SplashKey()).build()
                );

        // Every factory is registered before install(), and createServices also records which of
        // them are Stateful for saving and restoring state.
        for (final ServicesFactory service : services.createServices()) {
            flowBuilder.addServicesFactory(service);
        }

        final Context flowContext = flowBuilder.install();
        // The Flow context is wrapped so that the theme component and ImageViewInflaterFactory
        // take part in view inflation for this activity.
        super.attachBaseContext(new com.minyushov.inflater.InflaterContextWrapper.Builder(flowContext)
                .addFactory(appComponent.getThemeComponent())
                .addFactory(new ImageViewInflaterFactory())
                .build());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must exist before main_content can be handed to the dispatcher as its
        // container.
        setContentView(R.layout.a_main);

        final App.AppComponent appComponent = App.get(this).getComponent();
        notificationPresenter = appComponent.getNotificationsComponent().getHandler();

        final ViewGroup mainContent = (ViewGroup) findViewById(R.id.main_content);

        dispatcher.setContainer(mainContent);
        dispatcher.setAnalytics(appComponent.getAnalyticsComponent());
        dispatcher.setListener(this);
        dispatcher.setSessionManager(appComponent.getServicesComponent().sessionTracker());
        dispatcher.setEventManager(appComponent.getServicesComponent().eventManager());
        dispatcher.setPushService(appComponent.getPushService());

        // The launch notification is read only on a fresh start; after recreation getIntent()
        // returns the same intent, so this check stops that notification from being queued again.
        if (savedInstanceState == null) {
            final Notification notification = getIntent().getParcelableExtra("notification");
            if (notification != null) {
                notificationQueue.add(notification);
            }
        }

        if (savedInstanceState != null) {
            services.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onBackPressed() {
        // The current screen gets the first chance to consume back, then Flow history is popped;
        // only when both return false does the activity's default back behaviour run.
        if (!dispatcher.handleBack() && !dispatcher.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that arrives during the splash screen is replayed later by onFinishTraversal
        // instead of being sent to a screen that is not yet the intended one.
        if (showsSplash()) {
            activityResultQueue.add(new ActivityResult(requestCode, resultCode, data));
        } else {
            dispatcher.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (showsSplash()) {
            permissionResultQueue.add(new PermissionResult(requestCode, permissions, grantResults));
        } else {
            dispatchPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sends the result to a listener set through setPermissionListener if one is present,
     * otherwise to the dispatcher; the listener is cleared right away so it receives at most one
     * result.
     */
    private void dispatchPermissionResult(final int requestCode, final String[] permissions,
                                          final int[] grantResults) {
        if (permissionListener != null) {
            permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            permissionListener = null;
        } else {
            dispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public Object getSystemService(final String name) {
        // Code holding this activity's context can look up UiServices through getSystemService
        // with this name; any other name uses the normal lookup.
        if ("__app_services".equals(name)) {
            return uiServices;
        }
        return super.getSystemService(name);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        final Notification notification = intent.getParcelableExtra("notification");
        if (notification != null) {
            // A notification that arrives while the activity is running is shown at once, unless
            // the splash is still on top, in which case it waits in the queue.
            if (showsSplash()) {
                notificationQueue.add(notification);
            } else {
                onNotificationClick(notification);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each stateful service factory writes into the same Bundle that onCreate later passes to
        // restoreState.
        services.saveState(outState);
    }

    @Override
    public void onStartTraversal(final Traversal traversal) {
    }

    @Override
    public void onFinishTraversal(final Traversal traversal) {
        // Queued work is delivered only after a traversal ends on a non-splash screen; a traversal
        // that ends on the splash leaves all three queues as they are.
        if (!(traversal.destination.top() instanceof SplashKey)) {
            // If the language selector is shown, the queues are left untouched and are drained on
            // a later traversal that finishes with no selector showing.
            if (languageSelectorController.showIfNeeded(this)) {
                return;
            }

            // Drains in a fixed order: notifications first, then activity results, then permission
            // results.
            while (notificationQueue.peek() != null) {
                onNotificationClick(notificationQueue.poll());
            }

            while (activityResultQueue.peek() != null) {
                final ActivityResult activityResult = activityResultQueue.poll();
                dispatcher.onActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.data);
            }

            while (permissionResultQueue.peek() != null) {
                final PermissionResult permissionResult = permissionResultQueue.poll();
                dispatchPermissionResult(permissionResult.requestCode, permissionResult.permissions, permissionResult.grantResults);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here ties the language selector's lifetime to the activity being visible.
        languageSelectorController.dismiss();
    }

    private void onNotificationClick(final Notification notification) {
        notificationPresenter.showInApp(this, notification);
    }

    @Override
    public void onLocaleChanged() {
        // Recreating reruns attachBaseContext and onCreate, so Flow and the inflater context are
        // rebuilt with the new locale.
        recreate();
    }

    @Override
    public void supportRequestPermissions(final String[] permissions, final int requestCode) {
        android.support.v4.app.ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void setPermissionListener(final com.facebook.react.modules.core.PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    /**
     * Reads the live Flow history, so the result changes as soon as a traversal moves away from
     * the splash key.
     */
    private boolean showsSplash() {
        return Flow.get(this)
                .getHistory()
                .top() instanceof SplashKey;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ActivityService getActivityService() {
        return this;
    }

    @Override
    public NavigationService getNavigationService() {
        return this;
    }

    @Override
    public WindowService getWindowService() {
        return this;
    }

    /**
     * Holds the three arguments of onRequestPermissionsResult so they can be replayed later by
     * dispatchPermissionResult.
     */
    private static final class PermissionResult {
        final int requestCode;
        final String[] permissions;
        final int[] grantResults;

        private PermissionResult(final int requestCode, final String[] permissions, final int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }

    /**
     * Holds the three arguments of onActivityResult so they can be replayed later to the
     * dispatcher.
     */
    private static final class ActivityResult {
        final int requestCode;
        final int resultCode;
        final Intent data;

        ActivityResult(final int requestCode, final int resultCode, final Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /**
     * Creates the service factories that are installed into Flow and fans out save and restore
     * calls to those that implement Stateful.
     */
    private static final class ServiceRegistry {
        private final List<Stateful> stateful = new ArrayList<>();

        /**
         * Each call appends to the stateful list, so calling it more than once would save and
         * restore the same kind of service twice; attachBaseContext calls it once per activity
         * instance.
         */
        Collection<ServicesFactory> createServices() {
            final List<ServicesFactory> services = new ArrayList<>();

            services.add(new CountrySelectorService());
            services.add(new RegistrationService());
            services.add(new ProfileEditService());

            for (final ServicesFactory service : services) {
                if (service instanceof Stateful) {
                    stateful.add((Stateful) service);
                }
            }

            return services;
        }

        void saveState(final Bundle outState) {
            for (final Stateful stateful : stateful) {
                stateful.onSaveState(outState);
            }
        }

        /**
         * Restores in the same order in which saveState wrote, since both loops walk the same
         * list.
         */
        void restoreState(final Bundle savedInstanceState) {
            for (final Stateful stateful : stateful) {
                stateful.onRestoreState(savedInstanceState);
            }
        }
    }
}
