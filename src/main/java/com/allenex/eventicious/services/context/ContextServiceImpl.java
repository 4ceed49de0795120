/*
 * Gives callers the device's country through the CountryProvider it returns as itself, keeping no
 * state besides the Android context.
 */
package com.allenex.eventicious.services.context;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Takes the country from the SIM card, then from the network, then from the device locale.
 */
public final class ContextServiceImpl implements ContextService, ContextService.CountryProvider {

    private final Context context;

    public ContextServiceImpl(final Context context) {
        this.context = context;
    }

    @Override
    public CountryProvider getCountryProvider() {
        return this;
    }

    @Override
    public String getCountryCode() {
        final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Without a telephony service both telephony sources are skipped and the locale decides.
        String country = telephony != null ? telephony.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country) && telephony != null) {
            country = telephony.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the case change independent of the device's language, so "gb" becomes
        // "GB"; an empty locale country yields "".
        return country.toUpperCase(Locale.US);
    }
}
