/*
 * Binds a phone number EditText, a country-code label and a flag image to a chosen country.
 * bindCountry swaps in a new PhoneNumberTextWatcher for that region. It then refreshes the prefix
 * label and flag, pushes "+<code>" into numberChanges, and runs the current text back through
 * formatting. The watcher's onNumberChanged forwards the whole prefixed number to the listener, or
 * an empty string while nothing but the prefix is typed. The listener field is read on every
 * change, so setListener works whether it is called before or after bindCountry.
 */
package com.allenex.eventicious.ui.common.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jakewharton.rxrelay2.Relay;
import com.allenex.eventicious.services.flags.CountryFlags;
import com.allenex.eventicious.ui.profile.edit.PhoneCodeItem;
import com.allenex.eventicious.utils.KeyboardUtils;

import java.util.Objects;

import io.reactivex.Observable;

public class PhoneNumberField {

    /**
     * The BehaviorRelay replays the latest value to each new subscriber of getNumberChanges; it
     * only ever receives the "+code" string, or "", set in bindCountry, never typed digits.
     */
    private final Relay<String> numberChanges = com.jakewharton.rxrelay2.BehaviorRelay.create();
    private final android.widget.ImageView flagView;
    private final TextView countryCodeView;
    private final EditText editText;

    private PhoneCodeItem country;
    private PhoneNumberListener listener;
    /**
     * Kept so the previous watcher can be detached when the country changes, leaving a single
     * formatter rewriting the text.
     */
    private PhoneNumberTextWatcher phoneNumberWatcher;

    public PhoneNumberField(
            EditText editText,
            TextView countryCodeView,
            android.widget.ImageView flagView) {
        this.editText = editText;
        this.countryCodeView = countryCodeView;
        this.flagView = flagView;
    }

    /**
     * Order matters: the new watcher is attached before the text is touched, so every setText
     * below is formatted for the new region. PhoneNumberTextWatcher throws
     * IllegalArgumentException when given a null country string.
     */
    public void bindCountry(PhoneCodeItem country) {
        this.country = country;
        if (phoneNumberWatcher != null) {
            editText.removeTextChangedListener(phoneNumberWatcher);
        }
        phoneNumberWatcher = new PhoneNumberTextWatcher(country != null ? country.toString() : null) {
            @Override
            protected void onNumberChanged(String number) {
                if (PhoneNumberField.this.listener != null) {
                    PhoneNumberField.this
                            .listener
                            .accept(PhoneNumberField.this.isNumberEmpty() ? "" : number);
                }
            }
        };
        editText.addTextChangedListener(phoneNumberWatcher);
        String phoneNumberText = editText.getText().toString().trim();

        // With a null region the text is only parsed if it carries its own country code; when that
        // number's region differs from the new country the field is cleared rather than keeping a
        // foreign number.
        final Phonenumber.PhoneNumber number = parseNumber(phoneNumberText, null);
        final String numberCountry = number != null ? PhoneNumberUtil.getInstance().getRegionCodeForNumber(number) : null;
        if (numberCountry != null && !Objects.equals(numberCountry, this.country.toString())) {
            editText.setText("");
        }
        editText.setSelection(editText.length());

        // For country DE the label shows "+49".
        countryCodeView.setText(phoneNumberWatcher.getCountryPrefix());
        if (country != null) {
            numberChanges.accept("+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(country.toString()));
        } else {
            numberChanges.accept("");
        }

        flagView.setImageResource(CountryFlags.getFlagResId(flagView.getContext(), country != null ? country.toString() : null));
        // For an unsupported country the current text is set again unchanged, which runs it
        // through the watcher. Otherwise the current text is parsed in the new region and
        // replaced by its national digits.
        if (!this.country.isSupported()) {
            editText.setText(editText.getText());
        } else {
            setNumber(editText.getText().toString().trim());
        }
        // Puts the caret after the rewritten text so typing continues at the end.
        editText.setSelection(editText.getText().length());

        // One-shot listener that removes itself on the first layout pass, then shows the keyboard
        // only if the field already has focus.
        editText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left,
                                       int top,
                                       int right,
                                       int bottom,
                                       int oldLeft,
                                       int oldTop,
                                       int oldRight,
                                       int oldBottom) {
                editText.removeOnLayoutChangeListener(this);
                if (v.isFocused()) {
                    KeyboardUtils.showKeyboard(editText.findFocus());
                }
            }
        });
    }

    /**
     * The field counts as empty when its trimmed text is blank or equals the prefix alone, e.g.
     * "+49"; before any watcher exists only the blank check applies.
     */
    public boolean isNumberEmpty() {
        final String number = editText.getText().toString().trim();
        return (phoneNumberWatcher != null
                && Objects.equals(number, phoneNumberWatcher.getCountryPrefix()))
                || number.isEmpty();
    }


    /**
     * Parses in the bound country's region and keeps only the national digits, so "+49 30 1234567"
     * with DE becomes "301234567"; empty or unparseable input clears the field. Either setText
     * passes through the watcher.
     */
    public void setNumber(String number) {
        final Phonenumber.PhoneNumber phoneNumber =
                parseNumber(number, country != null ? country.toString() : null);
        if (phoneNumber != null) {
            editText.setText(String.valueOf(phoneNumber.getNationalNumber()));
        } else {
            editText.setText("");
        }
    }

    /**
     * Returns null instead of throwing for empty or unparseable text, so callers need only a null
     * check.
     */
    private static Phonenumber.PhoneNumber parseNumber(String number,
                                                       String region) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        try {
            return PhoneNumberUtil.getInstance().parse(number, region);
        } catch (NumberParseException e) {
            return null;
        }
    }

    public void setListener(PhoneNumberListener listener) {
        this.listener = listener;
    }

    public Observable<String> getNumberChanges() {
        return numberChanges;
    }

    @FunctionalInterface
    public interface PhoneNumberListener {
        void accept(String phoneNumber);
    }
}
