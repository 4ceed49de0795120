/*
 * Loads the localized strings JSON for the current app locale and keeps one parsed copy per locale
 * tag. load maps each locale emission to strings, taken from the cache or parsed from the asset
 * opened by that tag; loadTermsLink builds on it to pick the terms URL, falling back to a bundled
 * resource.
 */
package com.allenex.eventicious.services.strings;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.allenex.eventicious.services.assets.AssetFileProvider;
import com.allenex.eventicious.services.locale.AppLocale;
import com.allenex.eventicious.services.locale.LocaleManager;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class AssetStringsProvider implements StringsProvider {
    private final AssetFileProvider assetFiles;

    private final LocaleManager languageProvider;

    /**
     * A concurrent map, as the mapping may run on whatever thread the locale stream emits on;
     * putIfAbsent keeps the first parsed copy if two loads race, though each still returns its
     * own.
     */
    private final ConcurrentMap<String, Strings> cache = new ConcurrentHashMap<>();

    public AssetStringsProvider(final Context context, final LocaleManager languageProvider) {
        this.assetFiles = new AssetFileProvider(context);
        this.languageProvider = languageProvider;
    }

    @Override
    public Observable<Strings> load() {
        return languageProvider
            .observe()
            .map(AppLocale::toTag)
            .map(localeTag -> {
                Strings res = cache.get(localeTag);

                if (res != null) {
                    return res;
                }

                try (final Reader in = new InputStreamReader(assetFiles.open(localeTag))) {
                    res = new Gson().fromJson(in, Strings.class);
                } catch (IOException e) {
                    // An unreadable asset becomes a RuntimeException, which RxJava delivers as
                    // onError and which ends the stream.
                    throw new RuntimeException("Strings assets json has not been found!");
                }

                cache.putIfAbsent(localeTag, res);
                return res;
            });
    }

    @Override
    public Observable<String> loadTermsLink(final Resources resourcesComponent) {
        return load()
            .map(strings -> {
                if (strings.getLinks() != null) {
                    final String termsUrl = strings.getLinks().getTermsUrl();

                    if (!TextUtils.isEmpty(termsUrl)) {
                        return termsUrl;
                    }
                }

                // Reached when links are missing or the URL is null or empty; onErrorReturnItem
                // returns the same fallback for any load error, and that string is resolved when
                // the chain is built.
                return resourcesComponent.getString(R.string.link_terms);
            })
            .onErrorReturnItem(resourcesComponent.getString(R.string.link_terms));
    }
}
