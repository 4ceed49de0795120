/*
 * Supplies the sign-up name screen with the last name it was created with, on top of the
 * registration data-source behaviour it inherits from BaseRegistrationDataSource.
 */
package com.allenex.eventicious.ui.registration.signup.name;

import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationDataSource;

final class RegSignUpNameInteractor extends BaseRegistrationDataSource implements RegSignUpNameContract.LastNameSource {

    /**
     * Passed through unchanged from RegSignUpNameKey; nothing here validates or trims it.
     */
    private final String lastName;

    RegSignUpNameInteractor(final EventServices.EventManager eventManager,
                            final AppConfig appConfig,
                            final AuthContract.RegistrationSkipper registrationSkipper,
                            final Analytics analyticsService,
                            final String lastName) {
        super(eventManager, appConfig, registrationSkipper, analyticsService);
        this.lastName = lastName;
    }

    @Override
    public String getInitialLastName() {
        // Read by the presenter on each attach to prefill the last-name field.
        return lastName;
    }
}
