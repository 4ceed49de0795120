/*
 * Backs the social login block with event data and analytics: registration types come from the
 * profile route in the event manager's stream, and the two open methods only forward to the
 * Analytics service.
 */
package com.allenex.eventicious.ui.registration.social;

import com.allenex.eventicious.api.events.components.ProfileComponent;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.components.ComponentRxOperators;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.ProfileRoute;

import io.reactivex.Observable;

import java.util.EnumSet;

public final class SocialAuthSourceImpl implements SocialAuthContract.SocialAuthSource {

    private final EventServices.EventManager profileComponents;
    private final Analytics authService;


    public SocialAuthSourceImpl(final EventServices.EventManager profileComponents,
                                final Analytics authService) {
        this.profileComponents = profileComponents;
        this.authService = authService;
    }

    @Override
    public Observable<EnumSet<ProfileComponent.RegistrationType>> getRegistrationTypes() {
        // FirstMatchingTransformer selects events with the ProfileRoute predicate, and the
        // following cast relies on that predicate admitting only ProfileRoute instances; each
        // result is then mapped to that route's registration types.
        return profileComponents.observeEvents()
                .compose(ComponentRxOperators.FirstMatchingTransformer.create(c -> c instanceof ProfileRoute))
                .cast(ProfileRoute.class)
                .map(ProfileRoute::getRegistrationTypes);
    }

    @Override
    public void openFacebookAuth() {
        authService.openFacebookAuth();
    }

    @Override
    public void openVkontakteAuth() {
        authService.openVkontakteAuth();
    }
}
