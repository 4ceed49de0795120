package com.allenex.eventicious.services.app.badge;

import android.content.Context;

import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.services.KeyValueStorage;
import com.allenex.eventicious.services.app.AppProvider;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.locale.LocaleManager;

import io.reactivex.Observable;

/**
 * The badge of the app's menu: the count of unread chat messages of the user signed in to the
 * current event, 0 while no user is.
 */
public final class BadgeService implements AppProvider.BadgeSource {

    private final Observable<Badge> badges;

    public BadgeService(final Context context,
                        final EventServices.EventManager eventManager,
                        final EventServices.SettingsStorage settingsStorage,
                        final EventDatabase2.EventDao profiles,
                        final EventDatabase2.ChatDao chats,
                        final EventDatabase2.EventQuery events,
                        final LocaleManager localeManager,
                        final KeyValueStorage storage) {
        badges = eventManager.observeEvents()
                .map(EventServices.EventData::getId)
                .distinctUntilChanged()
                .switchMap(eventId -> profiles.observeAttendeeId(eventId)
                        .distinctUntilChanged()
                        .switchMap(chats::observeUnreadCount)
                        .startWith(0))
                .map(Badge::of)
                .distinctUntilChanged()
                .replay(1)
                .refCount();
    }

    @Override
    public Observable<Badge> badges() {
        return badges;
    }
}
