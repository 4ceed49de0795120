/*
 * Exposes app-level data to JavaScript as the native module "Application": the installation id,
 * the locale code, the current event id and the current event's branding settings, each returned
 * through a Promise. map() turns settings into a WritableNativeMap for both the one-shot
 * getCurrentEventSettings and the subscription started in initialize. That subscription pushes
 * each changed settings map to JavaScript as the "eventicious.event-settings" event. All
 * subscriptions share one CompositeDisposable, which is cleared when the React instance is
 * destroyed.
 */
package com.allenex.eventicious.ui.react;

import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.utils.TextUtils2;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.locale.LocaleManager;
import com.allenex.eventicious.services.theme.ThemeProvider;
import com.allenex.eventicious.utils.DeviceInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

final class ReactModuleApp extends ReactContextBaseJavaModule {

    private static final String ERROR_NO_EVENT = "ev_app_no_current_event";

    private final LocaleManager locales;
    private final EventServices.EventManager events;

    /**
     * Holds every subscription this module makes, so onCatalystInstanceDestroy can cancel those
     * still running.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();

    ReactModuleApp(ReactApplicationContext reactContext, LocaleManager locales, EventServices.EventManager events) {
        super(reactContext);
        this.locales = locales;
        this.events = events;
    }

    @Override
    public String getName() {
        return "Application";
    }

    @ReactMethod
    public void getInstallationId(Promise promise) {
        promise.resolve(DeviceInfo.getInstallationId(getReactApplicationContext()));
    }

    @ReactMethod
    public void getLocale(Promise promise) {
        promise.resolve(locales.resolveLocale().getCode());
    }

    @ReactMethod
    public void getCurrentEventId(Promise promise) {
        // Resolves with the id narrowed to int. An empty current event and an error both reject
        // with ERROR_NO_EVENT.
        disposable.add(events.getCurrentEvent()
                .map(EventServices.EventData::getId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id -> promise.resolve(id.intValue()),
                        throwable -> promise.reject(ERROR_NO_EVENT, "No current event", throwable),
                        () -> promise.reject(ERROR_NO_EVENT, "No current event")));
    }

    @ReactMethod
    public void getCurrentEventSettings(Promise promise) {
        // Events with id -1 are filtered out, so they end in the completion branch and reject like
        // a missing event. Only the first settings value is taken, so the promise settles once.
        disposable.add(events.getCurrentEvent()
                .filter(data -> data.getId() != -1)
                .flatMapObservable(EventServices.EventData::getSettings)
                .firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(settings -> map(getReactApplicationContext(), settings))
                .subscribe(promise::resolve,
                        throwable -> promise.reject(ERROR_NO_EVENT, "No current event", throwable),
                        () -> promise.reject(ERROR_NO_EVENT, "No current event")));
    }

    @Override
    public void initialize() {
        super.initialize();

        // Unlike getCurrentEventSettings, this keeps listening. Each settings value of the current
        // event (ids of -1 skipped) is mapped on the main thread and emitted, and
        // distinctUntilChanged drops a value equal to the one before it.
        disposable.add(this.events.observeCurrentEvent()
                .filter(data -> data.getId() != -1)
                .toObservable()
                .flatMap(EventServices.EventData::getSettings)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(settings -> map(getReactApplicationContext(), settings))
                .subscribe(this::onEventSettingsUpdated)
        );
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // clear cancels the subscriptions but leaves the container usable for later add calls.
        disposable.clear();
    }

    private void onEventSettingsUpdated(WritableNativeMap map) {
        final RCTNativeAppEventEmitter emitter = getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class);
        emitter.emit("eventicious.event-settings", map);
    }

    /**
     * Keys are written only when present. With no branding the map is empty, and title and
     * menuBackground are left out when empty, while both colors are always written once branding
     * exists.
     */
    private static WritableNativeMap map(Context context, EventSettings settings) {
        final WritableNativeMap map = new WritableNativeMap();
        final ThemeProvider themeProvider = new ThemeProvider(context);

        final EventSettings.Branding branding = settings.getBranding();
        if (branding != null) {
            if (!TextUtils2.isEmpty(branding.getTitle())) {
                map.putString("title", branding.getTitle());
            }
            if (!TextUtils2.isEmpty(branding.getMenuBackground())) {
                map.putString("menuBackground", branding.getMenuBackground());
            }
            map.putString("accentColor", mapColor(branding.getAccentColor()));
            map.putString("menuColor", mapColor(themeProvider.getMenuColor(settings)));
        }
        return map;
    }

    // Turns an ARGB color int into an "#RRGGBBAA" string
    private static String mapColor(int color) {
        // Example: opaque 0xFF112233 gives 0xFF from the unsigned shift and 0x11223300 from the
        // left shift, which combine into "#112233FF". Both shifts bind tighter than |.
        return String.format(Locale.US, "#%08X", color >>> 24 | color << 8);
    }
}
