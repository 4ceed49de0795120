package com.allenex.eventicious.services.strings;

import android.content.res.Resources;

import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.Observable;

/**
 * Texts of the app that come with its content rather than its resources, in the app locale.
 */
public interface StringsProvider {

    /**
     * Emits the strings of the app locale, and again after each change of the locale.
     */
    Observable<Strings> load();

    /**
     * Emits the link to the terms of use; the app's own link when the strings have none.
     */
    Observable<String> loadTermsLink(Resources resources);

    /**
     * Emits the title of the profile card screen.
     */
    default Observable<String> observeTitle(Resources resources) {
        return Observable.just(resources.getString(R.string.profile_card_title));
    }

    /**
     * A strings bundle, read from JSON such as {"links": {"termsUrl": "https://..."}}.
     */
    final class Strings {
        private Links links;

        public Links getLinks() {
            return links;
        }
    }

    final class Links {
        private String termsUrl;

        public String getTermsUrl() {
            return termsUrl;
        }
    }
}
