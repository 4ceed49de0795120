/*
 * Supplies the menu screen's model: a stream of recycler items built from the current event's
 * settings, strings, filtered components and each component's badge, plus a sign-in check and
 * creation of the sign-in flow presenter. observeMenu switches to a fresh pipeline whenever the
 * event data changes, combines the three sources, looks up the stored event row by id, and lays
 * the items out in a fixed order: header, components, divider, profile with attendee info, events
 * entry, bottom logo, footer. Every dependency is taken from the app component once, in the
 * constructor.
 */
package com.allenex.eventicious.ui.menu;

import android.content.Context;
import android.text.TextUtils;

import com.cuttingedge.adapter2recycler.RecyclerItem;
import com.allenex.eventicious.App;
import com.allenex.eventicious.api.events.EventSettings;
import com.allenex.eventicious.api.events.EventStrings;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.config.ApplicationType;
import com.allenex.eventicious.db.EventDatabase2;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.app.badge.Badge;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.EventComponent;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.FilterTransformer;
import com.allenex.eventicious.services.components.ProfileRoute;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.eventicious.ui.auth.AuthFlowPresenter;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;
import com.allenex.eventicious.ui.menu.bottom.footer.MenuFooterItem;
import com.allenex.eventicious.ui.menu.bottom.logo.MenuLogoItem;
import com.allenex.eventicious.ui.menu.divider.item.MenuDividerItem;
import com.allenex.eventicious.ui.menu.items.ComponentItem;
import com.allenex.eventicious.ui.menu.items.MenuItemFactory;
import com.allenex.eventicious.ui.menu.top.MenuTopAdapter;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

final class MenuInteractor implements MenuContract.MenuModel
{
    /**
     * Kept only to build a MenuAuthFlow for each sign-in request.
     */
    private final Context context;

    private final Analytics repository;
    private final AuthContract.UserStore authSession;
    private final EventServices.EventManager authComponent;
    private final EventDatabase2.EventDao eventSettingsDao;
    private final EventDatabase2.AttendeeDao2 attendeeDao;
    private final AppConfig appConfig;

    MenuInteractor(final Context context, final App.AppComponent appComponent)
    {
        this.context = context;

        appConfig = appComponent.getConfig();
        authComponent = appComponent.getServicesComponent().getEventManager();
        authSession = appComponent.getAuthComponent().getUserStore();
        eventSettingsDao = appComponent.getDatabase().getEventDao();
        attendeeDao = appComponent.getDatabase().getAccountDao();
        repository = appComponent.getAnalyticsComponent();
    }

    public Observable<EventServices.EventData> observeComponents()
    {
        return authComponent.observeEventData();
    }

    @Override
    public io.reactivex.Single<Boolean> observeLoggedIn()
    {
        // Asks whether the user is registered for the first event id emitted; if the stream
        // completes without emitting, the Single fails with NoSuchElementException.
        return authComponent.observeEventData()
            .map(EventServices.EventData::getEventId)
            .firstOrError()
            .map(authSession::isRegistered);
    }

    @Override
    public io.reactivex.Single<AuthFactory.AuthFactoryListener> requestAuthorization(final int sourceType)
    {
        // A new presenter and MenuAuthFlow are made on each call, bound to the source type given
        // here.
        return io.reactivex.Single.fromCallable(() -> new AuthFlowPresenter(authComponent, eventSettingsDao, attendeeDao, new MenuAuthFlow(context, sourceType)));
    }

    @Override
    public Analytics getTracker()
    {
        return repository;
    }

    @Override
    public Observable<MenuContract.MenuModel.MenuState> observeMenu()
    {
        // switchMap drops the previous event's pipeline, including its badge subscriptions, as
        // soon as new event data arrives. combineLatest emits nothing until settings, strings and
        // entries have each produced a value.
        return observeComponents()
            .switchMap(eventData -> Observable.combineLatest(
                eventData.getSettings(), eventData.getStrings(), eventData.getComponents()
                    .compose(FilterTransformer.forComponents(eventData.getEventId(), eventSettingsDao))
                    .distinctUntilChanged()
                    .switchMap(components ->
                    {
                        // combineLatest over an empty source list completes without emitting, so
                        // an empty component list would otherwise never yield entries and the menu
                        // would stall.
                        if (components.isEmpty())
                        {
                            return Observable.just(Collections.<MenuData.MenuEntry>emptyList());
                        }

                        final List<Observable<Badge>> states = new ArrayList<>();

                        for (final EventComponent component: components)
                        {
                            states.add(component.observeState());
                        }

                        // The statuses array is index-aligned with components. With three
                        // components, the first list appears once all three badges have emitted,
                        // and any later badge change rebuilds the whole list.
                        return Observable.combineLatest(
                                states,
                                statuses ->
                                {
                                    final List<MenuData.MenuEntry> entries = new ArrayList<>();

                                    for (int i = 0; i < statuses.length; ++i)
                                    {
                                        entries.add(new MenuData.MenuEntry(components.get(i), (Badge)statuses[i]));
                                    }

                                    // The following distinctUntilChanged compares these lists
                                    // through MenuEntry.equals, so a badge that re-emits the same
                                    // value does not rebuild the menu.
                                    return entries;
                                });
                    })
                    .distinctUntilChanged(),
                (settings, strings, entries) -> new MenuData(eventData.getEventId(), settings, strings, entries)))
            .doOnNext(menu ->
            {
                // After logging, each snapshot is paired with the stored event row; a missing row
                // gives a null event, and a newer snapshot cancels a pending lookup.
                Logger.log("Menu", "onNextOutput: %s", menu.entries);
            })
            .switchMapSingle(menu -> eventSettingsDao.findById(menu.eventId)
                .map(event -> new MenuDataWithEvent(menu, event))
                .toSingle(new MenuDataWithEvent(menu, null)))
            .map(menu ->
            {
                final List<RecyclerItem> items = new ArrayList<>(menu.entries.size());
                final EventSettings.Branding branding = menu.settings.getBranding();

                final EventSettings.Branding.MenuLogo topLogo = branding != null ? branding.getTopMenuLogo() : null;

                // The header is shown when either the branding title or the top logo image is
                // non-empty; missing branding skips it.
                if ((branding != null && !TextUtils.isEmpty(branding.getTitle()))
                        || (topLogo != null && !TextUtils.isEmpty(topLogo.getImage())))
                {
                    items.add(new MenuTopAdapter.MenuTopItem(menu.settings));
                }

                // If more than one component is a ProfileRoute, the last one wins, and the profile
                // row is built without a badge.
                ComponentItem profileItem = null;

                // The profile component is not listed with the others but placed after the divider
                for (final MenuData.MenuEntry entry: menu.entries)
                {
                    if (entry.component instanceof ProfileRoute)
                    {
                        profileItem = new ComponentItem(entry.component);
                    }
                    else
                    {
                        items.add(new ComponentItem(entry.component, entry.badge));
                    }
                }

                final ApplicationType appType = appConfig.getApplication().getType();
                // Every app type except BRANDED gets the events entry after the divider.
                final boolean useSubMenus = appType != ApplicationType.BRANDED;

                // The divider appears only when something follows it and something precedes it.
                // For a BRANDED app with no profile component, neither the divider nor the events
                // entry is added.
                if (profileItem != null || useSubMenus)
                {
                    if (!items.isEmpty())
                    {
                        items.add(new MenuDividerItem());
                    }

                    if (profileItem != null)
                    {
                        items.add(profileItem);

                        // The attendee info row needs a stored event whose formatted contact text
                        // is non-empty. Its title comes from the event strings when set, otherwise
                        // from the default item.
                        if (menu.event != null && !TextUtils.isEmpty(ContactFormatter.format(menu.event)))
                        {
                            final EventStrings.AttendeeInfo strings = menu.strings.getAttendeeInfo();

                            if (strings != null && !TextUtils.isEmpty(strings.getTitle()))
                            {
                                items.add(MenuItemFactory.attendeeInfoItem(strings.getTitle()));
                            }
                            else
                            {
                                items.add(MenuItemFactory.defaultAttendeeInfoItem());
                            }
                        }
                    }

                    if (useSubMenus)
                    {
                        items.add(MenuItemFactory.eventsItem());
                    }
                }

                final EventSettings.Branding.MenuLogo bottomLogo = branding != null ? branding.getBottomMenuLogo() : null;

                if (bottomLogo != null && !TextUtils.isEmpty(bottomLogo.getImage()))
                {
                    items.add(new MenuLogoItem(bottomLogo));
                }

                final EventSettings.Branding.EventiciousMenuLogo eventiciousLogo = branding != null ? branding.getEventiciousMenuLogo() : null;

                // The footer is added only when branding exists and its footer logo is marked
                // visible.
                if (eventiciousLogo != null && eventiciousLogo.isVisible())
                {
                    items.add(new MenuFooterItem(new MenuBranding(menu.settings)));
                }

                // The event passed on may be null when no stored row was found.
                return new MenuContract.MenuModel.MenuState(items, menu.event);
            });
    }

    /**
     * One combined snapshot of the event's settings, strings and badged components.
     */
    private static class MenuData
    {
        private final long eventId;
        final EventSettings settings;
        final EventStrings strings;
        final List<MenuEntry> entries;

        private MenuData(final long eventId, final EventSettings settings, final EventStrings strings, final List<MenuEntry> entries)
        {
            this.eventId = eventId;
            this.settings = settings;
            this.strings = strings;
            this.entries = entries;
        }

        /**
         * One component with its latest badge; equals and hashCode cover both fields, so an
         * entries list changes whenever either one does.
         */
        private static class MenuEntry
        {
            private final com.allenex.eventicious.services.components.EventComponent component;
            private final Badge badge;

            private MenuEntry(final com.allenex.eventicious.services.components.EventComponent component, final Badge badge)
            {
                this.component = component;
                this.badge = badge;
            }

            @Override
            public String toString()
            {
                return String.format(Locale.US, "Component[name=%s, badge=%s]", component.getName(), badge);
            }

            @Override
            public boolean equals(final Object o)
            {
                if (this == o) { return true; }
                if (o == null || getClass() != o.getClass()) { return false; }

                final MenuEntry menuEntry = (MenuEntry)o;

                return Objects.equals(component, menuEntry.component) && Objects.equals(badge, menuEntry.badge);
            }

            @Override
            public int hashCode()
            {
                return Objects.hash(component, badge);
            }
        }
    }

    /**
     * Adds the stored event row to a snapshot; the row is null when the lookup found nothing.
     */
    private static class MenuDataWithEvent extends MenuData
    {
        final EventEntity event;

        private MenuDataWithEvent(final MenuData menu, final EventEntity event)
        {
            super(menu.eventId, menu.settings, menu.strings, menu.entries);

            this.event = event;
        }
    }
}
