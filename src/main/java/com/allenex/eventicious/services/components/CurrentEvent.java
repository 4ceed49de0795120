package com.allenex.eventicious.services.components;

import android.content.Context;
import android.util.Pair;

import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.api.events.EventStrings;
import com.allenex.eventicious.api.events.components.AttendeesComponent;
import com.allenex.eventicious.api.events.components.ChatComponent;
import com.allenex.eventicious.api.events.components.MapComponent;
import com.allenex.eventicious.api.events.components.NetworkingComponent;
import com.allenex.eventicious.api.events.components.ProfileComponent;
import com.allenex.eventicious.api.events.components.ReactNativeComponent;
import com.allenex.eventicious.api.events.components.ScheduleComponent;
import com.allenex.eventicious.api.events.components.SpeakersComponent;
import com.allenex.eventicious.api.events.components.WebViewComponent;
import com.allenex.eventicious.db.DatabaseComponent;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.KeyValueStorage;
import com.allenex.eventicious.services.app.AppProvider;
import com.allenex.eventicious.services.app.state.AppState;
import com.allenex.eventicious.services.auth.AuthAction;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.locale.ContentLocaleResolver;
import com.allenex.eventicious.services.locale.LocaleManager;
import com.allenex.eventicious.services.sync.EventSyncManager;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The event EventManagerImpl holds as current: its settings, strings and components in the
 * content locale chosen for it. An id of -1L is the "no event" placeholder, which is never loaded.
 */
final class CurrentEvent implements EventServices.EventData {

    private final Context context;
    private final EventServices.SettingsStorage settingsStorage;
    private final DatabaseComponent database;
    private final EventSyncManager sync;
    private final ContentLocaleResolver localeResolver;
    private final AppProvider.AppStateSource lifecycle;
    private final AuthContract.AuthOperations authOperations;
    private final long eventId;
    private final CompositeDisposable joined = new CompositeDisposable();

    private final com.jakewharton.rxrelay2.BehaviorRelay<EventSettings> settings = com.jakewharton.rxrelay2.BehaviorRelay.create();
    private final com.jakewharton.rxrelay2.BehaviorRelay<EventStrings> strings = com.jakewharton.rxrelay2.BehaviorRelay.create();
    private final com.jakewharton.rxrelay2.BehaviorRelay<List<EventComponent>> components = com.jakewharton.rxrelay2.BehaviorRelay.create();

    /**
     * The app state and auth operations are taken as EventManagerImpl passes them; join reads
     * them.
     */
    CurrentEvent(Context context,
                 EventServices.SettingsStorage settingsStorage,
                 DatabaseComponent database,
                 EventSyncManager sync,
                 KeyValueStorage preferences,
                 LocaleManager localeManager,
                 AppProvider.AppStateSource lifecycle,
                 AuthContract.AuthOperations authOperations,
                 long eventId) {
        this.context = context;
        this.settingsStorage = settingsStorage;
        this.database = database;
        this.sync = sync;
        this.localeResolver = new ContentLocaleResolver(localeManager, preferences, database.eventQuery());
        this.lifecycle = lifecycle;
        this.authOperations = authOperations;
        this.eventId = eventId;
    }

    @Override
    public long getId() {
        return eventId;
    }

    /**
     * Reads the event as stored on the device, after updating it from the server when update is
     * set. A failed update leaves what is stored, so an event synced before opens offline; an
     * event never stored fails to load.
     */
    Completable load(boolean update) {
        final Completable sync = update
                ? this.sync.updateEvent(eventId)
                           .doOnError(error -> Logger.errorf("CurrentEvent", "Unable to update event %s", error, eventId))
                           .onErrorComplete()
                : Completable.complete();

        return sync.andThen(localeResolver.resolveContentLocale(eventId))
                   .flatMap(locale -> Single.zip(settingsStorage.loadSettings(eventId, locale),
                                                 this.sync.getStringsStorage().load(eventId, locale),
                                                 Pair::new))
                   .doOnSuccess(loaded -> {
                       // A component equal to a running one is the running one, which goes on
                       // (the menu keeps an equal list and reads its badge); the others stop.
                       final List<EventComponent> created = new ArrayList<>(createComponents(loaded.first));
                       final List<EventComponent> started = components.getValue() != null
                               ? components.getValue() : Collections.emptyList();
                       for (final EventComponent component : started) {
                           final int index = created.indexOf(component);
                           if (index >= 0) {
                               created.set(index, component);
                           } else {
                               component.stop(context);
                           }
                       }
                       for (final EventComponent component : created) {
                           if (!started.contains(component)) {
                               component.start(context);
                           }
                       }
                       settings.accept(loaded.first);
                       strings.accept(loaded.second);
                       components.accept(Collections.unmodifiableList(created));
                   })
                   .ignoreElement();
    }

    /**
     * Once the event is current: it is updated from the server after each sign-in, each sign-out of
     * a user and each return to the foreground (the update fetches the user's profile too), and
     * read again from the device after each update of it, wherever that started (a registration
     * starts one). Joins once.
     */
    void join() {
        if (eventId == -1L || joined.size() > 0) {
            return;
        }
        joined.add(Observable.merge(authOperations.authActions().filter(action -> action.getType() == AuthAction.Type.LOGIN
                                            || action.getAccount() != null),
                                    lifecycle.state().skip(1).filter(state -> state == AppState.FOREGROUND))
                             .switchMapCompletable(trigger -> sync.updateEvent(eventId).onErrorComplete())
                             .subscribe());
        joined.add(sync.observeEventId()
                       .filter(id -> id == eventId)
                       .switchMapCompletable(id -> load(false)
                               .doOnError(error -> Logger.errorf("CurrentEvent", "Unable to reload event %s", error, eventId))
                               .onErrorComplete())
                       .subscribe());
    }

    /**
     * Stops the components; the event gives no new values after this.
     */
    void release() {
        joined.clear();
        stopComponents();
    }

    @Override
    public Observable<EventSettings> observeSettings() {
        return settings;
    }

    /**
     * Only the components shown to the user's attendee groups.
     */
    @Override
    public Observable<List<EventComponent>> observeComponents() {
        return components.compose(FilterTransformer.forComponents(eventId, database.eventDao()));
    }

    @Override
    public Observable<EventStrings> observeStrings() {
        return strings;
    }

    private void stopComponents() {
        final List<EventComponent> started = components.getValue();
        if (started != null) {
            for (final EventComponent component : started) {
                component.stop(context);
            }
        }
    }

    /**
     * One component for each settings component whose screen has a key.
     */
    private List<EventComponent> createComponents(EventSettings eventSettings) {
        final List<EventComponent> result = new ArrayList<>();
        for (final EventSettings.Component component : eventSettings.getComponents()) {
            if (component instanceof ScheduleComponent) {
                result.add(new ScheduleRoute(eventId, (ScheduleComponent) component));
            } else if (component instanceof AttendeesComponent) {
                result.add(new AttendeesRoute(eventId, (AttendeesComponent) component));
            } else if (component instanceof ChatComponent) {
                result.add(new ChatRoute(eventId, (ChatComponent) component, database.eventDao(), database.chatDao()));
            } else if (component instanceof MapComponent) {
                result.add(new MapRoute(eventId, (MapComponent) component));
            } else if (component instanceof ProfileComponent) {
                result.add(new ProfileRoute(eventId, (ProfileComponent) component));
            } else if (component instanceof ReactNativeComponent) {
                result.add(new ReactKeyFactory(eventId, (ReactNativeComponent) component));
            } else if (component instanceof WebViewComponent) {
                result.add(new WebKeyFactory(eventId, (WebViewComponent) component));
            } else if (component instanceof NetworkingComponent) {
                result.add(new WebRoute(eventId, (NetworkingComponent) component));
            } else if (component instanceof SpeakersComponent) {
                result.add(new SpeakersRoute(eventId, (SpeakersComponent) component));
            }
        }
        result.removeIf(created -> created.getScreen() == null);
        return Collections.unmodifiableList(result);
    }
}
