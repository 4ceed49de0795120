package com.allenex.eventicious.text;

import android.os.Build;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;

import java.util.Locale;

/**
 * Input filters for text fields.
 */
public final class InputFilters {

    private InputFilters() {
    }

    /**
     * Accepts digits only (the locale's digits where the platform knows them), with a sign and a
     * decimal separator only where asked for.
     */
    public static InputFilter create(Locale locale, boolean sign, boolean decimal) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return DigitsKeyListener.getInstance(locale, sign, decimal);
        }
        return DigitsKeyListener.getInstance(sign, decimal);
    }
}
