/*
 * Turns a menu sign-in request into a navigation step. It picks the screen the user started from
 * according to a source-type code, wraps it in an AuthInfo carrying two RegistrationHistory
 * stacks, and replaces the Flow back stack with the menu followed by a quickstart or
 * registration-info key. The Flow and event manager are looked up once from the Context in the
 * constructor. Each public method runs the same chain: getSourceScreen, then buildAuthInfo, then a
 * key, then navigateToMenu, and nothing runs until the returned Completable is subscribed.
 */
package com.allenex.eventicious.ui.menu;

import android.content.Context;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.ProfileRoute;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.chat.ChatsKey;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.profile.card.ProfileCardKey;
import com.allenex.eventicious.ui.quickstart.QuickstartKey;
import com.allenex.eventicious.ui.registration.RegistrationHistory;
import com.allenex.eventicious.ui.registration.info.RegInfoKey;

import flow.Direction;
import flow.Flow;
import flow.History;

import io.reactivex.Completable;
import io.reactivex.Maybe;

final class MenuAuthFlow implements AuthFactory.AuthFactoryListener.Callbacks
{
    /**
     * Selects the source screen in getSourceScreen and is also copied into every AuthInfo this
     * object builds.
     */
    private final int sourceType;
    private final Flow flow;
    private final EventServices.EventManager authComponent;

    MenuAuthFlow(final Context context, final int sourceType)
    {
        flow = Flow.get(context);

        this.sourceType = sourceType;

        authComponent = App.get(context).getComponent().getServicesComponent().getEventManager();
    }

    @Override
    public Completable getQuickstart(final long eventId)
    {
        // The eventId reaches only the QuickstartKey; the source screen and both histories are
        // resolved without it.
        return getSourceScreen()
            .flatMap(screen -> buildAuthInfo(screen))
            .map(authInfo -> new QuickstartKey(authInfo, eventId))
            .flatMapCompletable(screen -> navigateToMenu(screen));
    }

    @Override
    public Completable getRegistration()
    {
        return getSourceScreen()
            .flatMap(screen -> buildAuthInfo(screen))
            .map(authInfo -> new RegInfoKey(authInfo))
            .flatMapCompletable(screen -> navigateToMenu(screen));
    }

    /**
     * The flow history is the menu with the source screen on top, while the result history holds
     * only the menu; both are built lazily on subscription.
     */
    private io.reactivex.Single<AuthInfo> buildAuthInfo(final ScreenKey screen)
    {
        return io.reactivex.Single.fromCallable(() ->
        {
            final RegistrationHistory flowHistory = new RegistrationHistory(History.emptyBuilder().push(new MenuKey()).push(screen).build());

            final RegistrationHistory resultHistory = new RegistrationHistory(History.single(new MenuKey()));

            return new AuthInfo(0, 0, sourceType, flowHistory, resultHistory);
        });
    }

    private io.reactivex.Single<ScreenKey> getSourceScreen()
    {
        // Codes 1 and 5 map to fixed screens, the listed codes look the screen up from the event,
        // and any other code fails the whole chain. For example, code 5 gives ChatsKey, so the
        // flow history becomes MenuKey then ChatsKey.
        switch (sourceType)
        {
            // Only the first event-data emission is used. If no component is a ProfileRoute, or
            // its screen is null, the Maybe completes empty and toSingle supplies the profile
            // card.
            case 0:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                // Falls back to the profile card when the event has no profile component
                return authComponent.getEventData()
                    .flatMap(EventServices.EventData::getComponents)
                    .firstElement()
                    .flatMap(components -> Maybe.fromCallable(() -> org.apache.commons.collections4.IterableUtils.find(components, component -> component instanceof ProfileRoute)))
                    .flatMap(component -> Maybe.fromCallable(component::getScreen))
                    .toSingle(new ProfileCardKey());

            case 1:
                return io.reactivex.Single.just(new ProfileCardKey());

            case 5:
                return io.reactivex.Single.just(new ChatsKey());

            default:
                // The error passes through flatMap into the returned Completable, so no navigation
                // happens for an unknown code.
                return io.reactivex.Single.error(new IllegalArgumentException("Unsupported source for Menu Auth behaviour"));
        }
    }

    private Completable navigateToMenu(final ScreenKey screen)
    {
        // The back stack is replaced outright with exactly two entries, menu then target, dropping
        // anything earlier, and the action is subscribed on the Android main thread.
        return Completable.fromAction(() ->
        {
            flow.setHistory(History.emptyBuilder().push(new MenuKey()).push(screen).build(), Direction.REPLACE);
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
}
