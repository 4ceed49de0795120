/*
 * Base for the schedule data providers. The constructor wires everything from the app component.
 * It keeps scroll state in SharedPreferences named after the component, so each component's list
 * restores on its own. Subclasses supply only the two preference keys and their own loading.
 * FavoriteRows joins the event's sessions with this device's favourite flags into reactive row
 * lists. Favourite writes go through the favourites actions service, and the days and sessions of
 * the last load are held for subclasses.
 */
package com.allenex.eventicious.ui.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.Favorite;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.ui.schedule.sessions.SessionGroupModeHandler;
import com.allenex.eventicious.utils.DeviceUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the schedule data providers share: the event's sessions and favourites, the saved scroll
 * position (kept per schedule component under the subclass's keys) and the favourite writes.
 */
public abstract class ScheduleLoader implements ScheduleContract.ScheduleDataProvider {
    protected final App.AppComponent appComponent;
    protected final ScheduleContract.ScheduleSource scheduleSource;
    protected final FavoriteRows sessionsSource;
    protected final EventDatabase2.EventDao filterSource;
    /**
     * The main-thread scheduler, suited to passing to FavoriteRows so rows arrive on the thread
     * where views may be touched.
     */
    protected final Scheduler uiScheduler = AndroidSchedulers.mainThread();

    /**
     * The sessions of the last load; raw, as the providers hand them out as groups.
     */
    protected final List sessions = new ArrayList();

    /**
     * Defaults to HALLS; it is protected and not final, so subclasses can change it.
     */
    protected SessionGroupModeHandler.GroupMode groupMode = SessionGroupModeHandler.GroupMode.HALLS;

    private final SharedPreferences preferences;
    private List<Day> days = Collections.emptyList();

    /**
     * @param packageName the schedule component's name, which keeps its saved state apart
     */
    protected ScheduleLoader(final App.AppComponent appComponent, final String packageName) {
        this.appComponent = appComponent;
        final Context context = appComponent.getContext();
        // The file name is the prefix plus the component name, so a component "main" uses
        // "schedule_main". Loaders for the same component share that file, and the subclass keys
        // keep their entries apart within it.
        this.preferences = context.getSharedPreferences("schedule_" + packageName, Context.MODE_PRIVATE);
        this.scheduleSource = new ContextScheduleSource(context);
        // The device id scopes the favourite lookups, so rows reflect only favourites stored for
        // this device.
        this.sessionsSource = new FavoriteRows(appComponent.getDatabase().sessionDao(),
                appComponent.getDatabase().favoritesRepo(), DeviceUtils.getDeviceId(context));
        this.filterSource = appComponent.getDatabase().eventDao();
    }

    protected abstract String getScrollPositionKey();

    protected abstract String getScrollOffsetKey();

    /**
     * Keeps the days of the last load.
     */
    protected void setDays(final List<Day> days) {
        this.days = days;
    }

    @Override
    public Pair<Integer, Integer> getScrollPosition() {
        // Both values default to 0 when nothing has been saved, which means the first row with no
        // offset, the top of the list.
        return new Pair<>(preferences.getInt(getScrollPositionKey(), 0), preferences.getInt(getScrollOffsetKey(), 0));
    }

    @Override
    public void setScrollPosition(final Pair<Integer, Integer> position) {
        // Both ints go in one editor, so they are applied together, and apply does the disk write
        // in the background.
        preferences.edit()
                .putInt(getScrollPositionKey(), position.first)
                .putInt(getScrollOffsetKey(), position.second)
                .apply();
    }

    @Override
    public Completable setFavorite(final Session session, final boolean favorite) {
        // Only the session's event id and id are passed, so the service works from ids alone.
        return appComponent.getServicesComponent().favoritesActions()
                .setSessionFavorite(session.getEventId(), session.getId(), favorite);
    }

    @Override
    public Analytics getAnalytics() {
        return appComponent.getAnalyticsComponent();
    }

    /**
     * The event's sessions as rows that know whether they are favourites of this device.
     */
    protected static final class FavoriteRows {
        private final EventDatabase2.SessionRows sessionRows;
        private final EventDatabase2.FavoritesRepo favorites;
        private final String deviceId;

        FavoriteRows(final EventDatabase2.SessionRows sessionRows, final EventDatabase2.FavoritesRepo favorites, final String deviceId) {
            this.sessionRows = sessionRows;
            this.favorites = favorites;
            this.deviceId = deviceId;
        }

        /**
         * All the event's sessions as ScheduleRows, each with its favourite state, again on every
         * change.
         */
        public Observable<List<EventDatabase2.SessionRows.SessionRow>> forAll(final long eventId, final Scheduler scheduler) {
            // switchMap drops the favourite subscriptions for the previous session list whenever a
            // new list arrives, so flags from an old list never mix into the new rows.
            return sessionRows.observeSessions(eventId)
                    .switchMap(list -> {
                        // combineLatest over no sources completes without emitting, so an empty
                        // session list is answered directly with an empty row list; without this,
                        // an event with no sessions would never emit.
                        if (list.isEmpty()) {
                            return Observable.just(Collections.<EventDatabase2.SessionRows.SessionRow>emptyList());
                        }
                        final List<Observable<Boolean>> flags = new ArrayList<>(list.size());
                        for (final Session session : list) {
                            // Builds one observable per session; the combined list is first
                            // emitted only after every one of them has emitted at least once.
                            flags.add(favorites.isFavorite(eventId, session.getId(), Favorite.EntityType.SESSION, deviceId));
                        }
                        return Observable.combineLatest(flags, values -> {
                            final List<EventDatabase2.SessionRows.SessionRow> rows = new ArrayList<>(list.size());
                            // values follows the order of flags, which follows list, so index i
                            // pairs each session with its own flag. For sessions A and B with
                            // values [true, false], A becomes a favourite row and B does not.
                            for (int i = 0; i < values.length; i++) {
                                rows.add(new ScheduleRow(list.get(i), (Boolean) values[i]));
                            }
                            return rows;
                        });
                    })
                    .observeOn(scheduler);
        }

        /**
         * The event's favourite sessions.
         */
        public Observable<List<EventDatabase2.SessionRows.SessionRow>> forItems(final long eventId, final Scheduler scheduler) {
            // Builds on forAll and filters its rows, so it re-emits on any session or favourite
            // change; clearing a favourite drops that row from the next list. The cast holds
            // because forAll creates only ScheduleRow instances.
            return forAll(eventId, scheduler).map(rows -> {
                final List<EventDatabase2.SessionRows.SessionRow> favoriteRows = new ArrayList<>();
                for (final EventDatabase2.SessionRows.SessionRow row : rows) {
                    if (((ScheduleRow) row).isFavorite()) {
                        favoriteRows.add(row);
                    }
                }
                return favoriteRows;
            });
        }
    }
}
