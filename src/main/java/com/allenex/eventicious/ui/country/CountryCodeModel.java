package com.allenex.eventicious.ui.country;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;

/**
 * The country chosen in the country selector, as a region code such as "GB"; null until one is
 * chosen. CountrySelectorService binds one to each screen, and the selector opened on top of that
 * screen writes to it.
 */
public final class CountryCodeModel {
    private volatile String countryCode;
    private final BehaviorRelay<String> changes = BehaviorRelay.create();

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        changes.accept(countryCode);
    }

    /**
     * The country chosen last, then each one chosen after it, for a screen that stays attached
     * beneath the selector.
     */
    public Observable<String> countryCodeChanges() {
        return changes;
    }
}
