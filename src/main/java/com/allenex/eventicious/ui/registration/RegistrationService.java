package com.allenex.eventicious.ui.registration;

import com.allenex.eventicious.ui.registration.search.RegSearchKey;
import com.allenex.eventicious.ui.registration.signup.confirmation.RegConfirmationKey;

import flow.Services;
import flow.ServicesFactory;

/**
 * Binds an AttendeeModel to the search and confirmation screens. The sign-in screen is opened on
 * top of them as their child, so it reads the same model.
 */
public final class RegistrationService extends ServicesFactory {
    public static final String SERVICE = "registration-service:attendee";

    @Override
    public void bindServices(Services.Binder services) {
        final Object key = services.getKey();
        if (key instanceof RegSearchKey || key instanceof RegConfirmationKey) {
            services.bind(SERVICE, new AttendeeModel());
        }
    }
}
