/*
 * Keeps one component of an event: it wraps the event id and that component's settings, and
 * publishes a Badge state that subclasses feed through createStream. start subscribes that stream,
 * drops consecutive equal badges and pushes the rest into a relay seeded with Badge.of(0). stop
 * disposes the stream, but the relay keeps its last badge. So observeState hands the latest badge
 * to new observers whether the component is running or not. Two components are equal when their
 * runtime class, event id and settings all match.
 */
package com.allenex.eventicious.services.components;

import android.content.Context;

import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.app.badge.Badge;
import com.allenex.eventicious.ui.common.ScreenKey;

import java.util.List;
import java.util.Objects;

public abstract class EventComponent<T extends EventSettings.Component> {

    private final io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Seeded with a zero badge so observeState emits at once, even before start runs or when
     * createStream never emits.
     */
    private final com.jakewharton.rxrelay2.BehaviorRelay<Badge> stateRelay = com.jakewharton.rxrelay2.BehaviorRelay.createDefault(Badge.of(0));
    protected final long eventId;
    protected final T settings;

    EventComponent(long eventId, T settings) {
        this.eventId = eventId;
        this.settings = settings;
    }

    void start(Context context) {
        Logger.info("EventComponent", "Start component %s", getName());

        // Each call to start adds another subscription and only stop removes them, so start and
        // stop have to alternate.
        subscriptions.add(createStream(context)
                .distinctUntilChanged()
                .subscribe(stateRelay));
    }

    void stop(Context context) {
        Logger.info("EventComponent", "Stop component %s", getName());

        // clear disposes the streams but leaves the container usable, so start can run again
        // later.
        subscriptions.clear();
    }

    public final long getEventId() {
        return eventId;
    }

    public final String getName() {
        return settings.getName();
    }

    public final String getPlace() {
        return settings.getIcon();
    }

    public final String getSubtitle() {
        return settings.getUuid();
    }

    /**
     * The group ids from the settings; FilterTransformer.forComponents checks these against the
     * event's component ids.
     */
    public final List<Long> getIds() {
        return settings.getGroups();
    }

    public abstract ScreenKey getScreen();

    /**
     * The same as getScreen.
     */
    public final ScreenKey getScreenKey() {
        return getScreen();
    }

    public final io.reactivex.Observable<Badge> observeState() {
        return stateRelay;
    }

    /**
     * The default emits nothing and completes, so the badge stays at its initial zero.
     */
    protected io.reactivex.Observable<Badge> createStream(Context context) {
        return io.reactivex.Observable.empty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares getClass rather than using instanceof, so two different subclasses with the
        // same id and settings are unequal.
        if (o == null || getClass() != o.getClass()) return false;

        EventComponent<?> component = (EventComponent<?>) o;
        return eventId == component.eventId &&
               Objects.equals(settings, component.settings);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hash(settings, eventId);
    }
}
