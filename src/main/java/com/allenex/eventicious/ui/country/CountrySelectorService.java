package com.allenex.eventicious.ui.country;

import flow.Services;
import flow.ServicesFactory;

/**
 * Binds a CountryCodeModel to every screen but the selector itself, so that a CountrySelectorKey
 * opened on top of a screen writes the chosen country to that screen's model.
 */
public final class CountrySelectorService extends ServicesFactory {
    public static final String SERVICE = "country-code-service:country-code";

    @Override
    public void bindServices(Services.Binder services) {
        if (!(services.getKey() instanceof CountrySelectorKey)) {
            services.bind(SERVICE, new CountryCodeModel());
        }
    }
}
