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
import flow.e;

import io.reactivex.a_2;
import io.reactivex.i;

/**
 * Supplies the screens an auth flow opened from the menu starts on and returns to; sourceType
 * decides which source screen is used.
 */
final class MenuAuthFlow implements AuthFactory.AuthFactoryListener.Callbacks
{
    private final int sourceType;
    private final Flow flow;
    private final EventServices.EventManager authComponent;

    MenuAuthFlow(final Context context, final int sourceType)
    {
        flow = Flow.a(context);

        this.sourceType = sourceType;

        // Resolved once at construction; getSourceScreen reads the event's components from it.
        authComponent = App.get(context).getComponent().getServicesComponent().getEventManager();
    }

    @Override
    public a_2 getQuickstart(final long eventId)
    {
        return getSourceScreen()
            .a(screen -> buildAuthInfo(screen))
            .e(authInfo -> new QuickstartKey(authInfo, eventId))
            .d(screen -> navigateToMenu(screen));
    }

    @Override
    public a_2 getRegistration()
    {
        return getSourceScreen()
            .a(screen -> buildAuthInfo(screen))
            .e(authInfo -> new RegInfoKey(authInfo))
            .d(screen -> navigateToMenu(screen));
    }

    private io.reactivex.s<AuthInfo> buildAuthInfo(final ScreenKey screen)
    {
        return io.reactivex.s.b(() ->
        {
            // flowHistory is built from MenuKey followed by the source screen, while resultHistory
            // below holds MenuKey alone.
            final RegistrationHistory flowHistory = new RegistrationHistory(e.a().a(new MenuKey()).a(screen).d());

            final RegistrationHistory resultHistory = new RegistrationHistory(e.a(new MenuKey()));

            return new AuthInfo(0, 0, sourceType, flowHistory, resultHistory);
        });
    }

    private io.reactivex.s<ScreenKey> getSourceScreen()
    {
        // Sources 1 and 5 map to fixed screens, and the listed group looks up a ProfileRoute. Any
        // other value ends in the IllegalArgumentException below.
        switch (sourceType)
        {
            case 0:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                // Falls back to the profile card when the event has no profile component
                return authComponent.getEventData()
                    .b(EventServices.EventData::getComponents)
                    .j()
                    .a(components -> i.a(() -> org.apache.commons.collections4.e.a(components, component -> component instanceof ProfileRoute)))
                    .a(component -> i.a(component::getScreenKey))
                    .c(new ProfileCardKey());

            case 1:
                return io.reactivex.s.a(new ProfileCardKey());

            case 5:
                return io.reactivex.s.a(new ChatsKey());

            default:
                return io.reactivex.s.b(new IllegalArgumentException("Unsupported source for Menu Auth behaviour"));
        }
    }

    private a_2 navigateToMenu(final ScreenKey screen)
    {
        return a_2.a(() ->
        {
            // Direction.REPLACE with MenuKey ahead of the screen, the same sequence used for
            // flowHistory.
            flow.a(e.a().a(new MenuKey()).a(screen).d(), Direction.REPLACE);
        }).b(io.reactivex.a.b.a.a());
    }
}
