package com.allenex.eventicious.services.context;

/**
 * Facts about the device the app runs on.
 */
public interface ContextService {

    CountryProvider getCountryProvider();

    interface CountryProvider {

        /**
         * The device's country as an upper-case region code, e.g. "GB"; "" when unknown.
         */
        String getCountryCode();
    }
}
