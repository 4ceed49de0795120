/*
 * Keeps the notification hub registration for this device's push token in step with the tags in
 * TagStore. Only when the messaging config has both a hub name and a connection string does it
 * create the hub client, initialize Firebase, seed default tags, run a first sync and subscribe to
 * changes; otherwise hubClient stays null and nothing is subscribed. Locale, current event and
 * login state become tag changes in TagStore, and every tag, token or timer signal clears
 * tagsSynced and asks for another registration.
 */
package com.allenex.eventicious.services.notifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.config.MessagingConfig;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.auth.AuthAction;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.locale.LocaleManager;
import com.microsoft.windowsazure.messaging.NotificationHub;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

final class TagSynchronizer {

    private final TokenStore tokenStore;
    private final TagStore tagStore;
    private final Context context;
    private final LocaleManager localeProvider;
    private final AppConfig config;

    private final NotificationHub hubClient;
    /**
     * A single worker thread, so hub registrations run one at a time and in the order they were
     * requested.
     */
    private final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    /**
     * Set after a registration whose tags matched the store; read and written under the
     * synchronizer's lock, and reset by any new signal.
     */
    private volatile boolean tagsSynced;

    @SuppressLint("CheckResult")
    TagSynchronizer(final Context context,
                    final AppConfig config,
                    final LocaleManager localeProvider,
                    final EventServices.EventManager eventManager,
                    final TokenStore tokenStore,
                    final TagStore tagStore,
                    final AuthContract.AuthOperations authOperations) {
        this.context = context;
        this.config = config;
        this.localeProvider = localeProvider;
        this.tokenStore = tokenStore;
        this.tagStore = tagStore;

        final MessagingConfig messagingConfig = config.getMessagingConfig();
        if (!TextUtils.isEmpty(messagingConfig.getHubName()) &&
            !TextUtils.isEmpty(messagingConfig.getConnectionString())) {
            hubClient = new NotificationHub(messagingConfig.getHubName(),
                                            messagingConfig.getConnectionString(), context);

            registerFirebase(context);
            registerDefaultTags();
            syncTags();

            // Each locale becomes a tag such as language-en; it is skipped when already stored,
            // otherwise replaceTag drops the previous language tag so only one remains. An event
            // id of -1 is skipped; any other id adds its event tag, and tags of earlier events are
            // kept.
            Observable
                    .merge(localeProvider
                               .observe()
                               .map(locale ->
                                          new NotificationTag("language-" + locale.getLanguage()))
                               .filter((final NotificationTag tag) -> !tagStore.getTags().contains(tag))
                               .doOnNext((final NotificationTag tag) ->
                                          tagStore.replaceTag("language-.+", tag)),
                       eventManager
                               .observeEventData()
                               .map(EventServices.EventData::getEventId)
                               .filter((final Long eventId) -> eventId != -1)
                               .doOnNext((final Long eventId) ->
                                          tagStore.addTag(NotificationTag.forEvent(eventId))),
                       authOperations.authActions().doOnNext((final AuthAction authEventAction) -> {
                           // Actions without an account change nothing; login adds the account's
                           // tag, logout removes it, and other action types are ignored.
                           if (authEventAction.getAccount() != null) {
                               final NotificationTag tag = NotificationTag.forAccount(authEventAction.getAccount());

                               switch (authEventAction.getType()) {
                                   case LOGIN:
                                       tagStore.addTag(tag);
                                       break;

                                   case LOGOUT:
                                       tagStore.removeTag(tag);
                                       break;

                                   default:
                                       break;
                               }
                           }
                       }))
                    .subscribe();

            // Registers the tags again on a timer until they are synchronized, and on every token or tags change.
            Observable.merge(Observable.interval(30, TimeUnit.SECONDS)
                                       .doOnNext((final Long t) -> Logger.debug("NotificationManager",
                                                              "Sync tags by timer"))
                                       .filter((final Long t) -> {
                                           // Timer ticks pass only while the last registration has
                                           // not matched the store, so a failed or stale sync is
                                           // retried every 30 seconds and a synced state costs
                                           // nothing.
                                           synchronized (this) {
                                               if (tagsSynced) {
                                                   Logger.debug("NotificationManager",
                                                          "Skip tags sync: already synchronized");
                                                   return false;

                                               } else {
                                                   return true;
                                               }
                                           }
                                       }),
                          tokenStore.observeToken()
                                    .doOnNext((final String token) ->
                                                 Logger.debug("NotificationManager",
                                                        "Sync tags by token update")),
                          tagStore.observeTags()
                                  .doOnNext((final Set<NotificationTag> tags) ->
                                             Logger.debug("NotificationManager",
                                                    "Sync tags by tags update")))
                    .doOnNext((final Object o) -> {
                        synchronized (this) {
                            // Any signal marks the state unsynced before a new registration is
                            // requested.
                            tagsSynced = false;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((final Object o) -> syncTags());
        } else {
            hubClient = null;
        }
    }

    /**
     * Sets up the default Firebase app with options built here, then logs the current instance
     * token.
     */
    private void registerFirebase(final Context context) {
        final FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId("YOUR_FIREBASE_APPLICATION_ID")
                .setApiKey("YOUR_FIREBASE_API_KEY")
                .build();

        FirebaseApp.initializeApp(context, options);

        Logger.debug("NotificationManager",
                 "Notification token: " + FirebaseInstanceId.getInstance().getToken());
    }

    private void registerDefaultTags() {
        final List<NotificationTag> tags = new ArrayList<>();
        // Default tags: the app's package name, the platform tag and each configured client id,
        // added in one batch so storage is written at most once.
        tags.add(new NotificationTag(context.getPackageName()));
        tags.add(new NotificationTag("platform-android"));

        for (final String clientId : config.getMessagingConfig().getClientIds()) {
            tags.add(new NotificationTag(clientId));
        }

        tagStore.addTags(tags);
        // Then the current locale's language tag replaces any stored language tag.
        tagStore.replaceTag("language-.+",
                            new NotificationTag("language-" + localeProvider.resolveLocale().getLanguage()));
    }

    @SuppressLint("CheckResult")
    private void syncTags() {
        // The registration runs on the worker thread, and only its outcome updates tagsSynced.
        Single.<Collection<NotificationTag>>fromCallable(() -> {
            // Without a hub client or a token there is nothing to register, so an empty list is
            // returned; a List never equals the store's Set, so tagsSynced stays false and the
            // timer keeps retrying until a token arrives.
            if (hubClient == null) {
                return Collections.emptyList();
            }

            final String token = tokenStore.getToken();
            if (TextUtils.isEmpty(token)) {
                return Collections.emptyList();
            }

            final Collection<NotificationTag> tags = tagStore.getTags();
            final String[] tagsArray = toArray(tags);
            Logger.debug("NotificationManager", "Registering tags: %s", Arrays.toString(tagsArray));

            // Existing registrations for the token are removed first, so the new registration
            // carries only the current tags.
            hubClient.unregisterAll(token);
            hubClient.register(token, tagsArray);

            return tags;
        })
          .subscribeOn(scheduler)
          .subscribe((final Collection<NotificationTag> tags) -> {
              synchronized (this) {
                  // Runs on the worker thread after the hub calls; on failure the error handler
                  // runs instead and tagsSynced stays false, so the timer retries.
                  tagsSynced = Objects.equals(tags, tagStore.getTags());
                  if (tagsSynced) {
                      Logger.debug("NotificationManager", "Tags are synchronized");
                  } else {
                      Logger.debug("NotificationManager",
                             "Tags are synchronized, but they was changed during synchronization");
                  }
              }
          }, (final Throwable e) -> Logger.debug("NotificationManager", "Unable to synchronize tags", e));
    }

    private static String[] toArray(final Collection<NotificationTag> tags) {
        // Copies the tag values in the collection's iteration order, which for the store's hash
        // set is unspecified.
        final String[] tagsArray = new String[tags.size()];

        int i = 0;
        for (final NotificationTag tag : tags) {
            tagsArray[i] = tag.getValue();
            i++;
        }

        return tagsArray;
    }

}
