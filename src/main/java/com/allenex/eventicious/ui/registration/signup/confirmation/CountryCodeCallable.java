/*
 * Wraps a CountryCodeModel as a Callable that reads its country code on each call, so a
 * Maybe.fromCallable built on it sees the latest code and completes empty when that code is null.
 */
package com.allenex.eventicious.ui.registration.signup.confirmation;

import com.allenex.eventicious.ui.country.CountryCodeModel;

import java.util.concurrent.Callable;

final class CountryCodeCallable implements Callable {

    private final CountryCodeModel model;

    private CountryCodeCallable(final CountryCodeModel model) {
        this.model = model;
    }

    static Callable create(final CountryCodeModel model) {
        return new CountryCodeCallable(model);
    }

    @Override
    public Object call() {
        return model.getCountryCode();
    }
}
