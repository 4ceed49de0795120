package com.allenex.eventicious.ui.country;

/**
 * The country chosen in the country selector, as a region code such as "GB"; null until one is
 * chosen. CountrySelectorService binds one to each screen, and the selector opened on top of that
 * screen writes to it.
 */
public final class CountryCodeModel {
    private volatile String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
