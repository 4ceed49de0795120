/*
 * Formats an EditText as the user types, using libphonenumber's AsYouTypeFormatter for one region.
 * onTextChanged records where text was inserted. afterTextChanged strips non-digits from that
 * insertion and reformats the prefix plus the whole text from scratch. It then writes back the
 * number without the "+code" prefix, restores the caret, and passes the prefixed result to
 * onNumberChanged. The selfChanging flag keeps the watcher's own edits from re-entering these
 * callbacks.
 */
package com.allenex.eventicious.ui.common.widget;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class PhoneNumberTextWatcher implements TextWatcher {

    private final AsYouTypeFormatter formatter;
    private final String countryPrefix;

    // This field is needed to ignore changes caused by us
    private boolean selfChanging = false;

    /**
     * Start and length of the latest user insertion, captured in onTextChanged and consumed in
     * afterTextChanged.
     */
    private int start;
    private int count;

    PhoneNumberTextWatcher(String countryCode) {
        if (countryCode == null) {
            throw new IllegalArgumentException("countryCode cannot be null");
        }

        formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
        // For region "DE" this gives "+49".
        countryPrefix = "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode);
    }

    String getCountryPrefix() {
        return countryPrefix;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (selfChanging) {
            return;
        }
        this.start = start;
        this.count = count;
    }

    @Override
    public synchronized void afterTextChanged(Editable editable) {
        if (selfChanging) {
            return;
        }

        // Strip non-digit characters from the inserted text
        String insertedDigits = editable.subSequence(start, start + count).toString().replaceAll("[^\\d]", "");
        selfChanging = true;
        editable.replace(start, start + count, insertedDigits);
        selfChanging = false;

        // The cursor maps the caret into the prefixed string. With prefix "+49", the space and
        // caret 3 in "301", it is 3+3+1 = 7, and formatInput marks index 6, the '1' just before
        // the caret.
        String numberWithCountryCode =
                formatInput(countryPrefix + " " + editable, countryPrefix.length() + Selection.getSelectionEnd(editable) + 1);

        String numberWithoutCode = numberWithCountryCode.replace(countryPrefix, "")
                .trim();

        onNumberChanged(numberWithCountryCode);

        // The remembered position counts from the start of the prefixed formatted string.
        // Subtracting the prefix length, and one more when a space follows the prefix, turns it
        // into an offset in the written-back text; it is then clamped to 0..length.
        int expectedCursor = formatter.getRememberedPosition() - countryPrefix.length();
        // If there is a space after the country prefix, adjust the expected cursor position accordingly
        if (numberWithCountryCode.startsWith(countryPrefix + " ")) {
            expectedCursor--;
        }
        if (expectedCursor > numberWithoutCode.length()) {
            expectedCursor = numberWithoutCode.length();
        }
        if (expectedCursor < 0) {
            expectedCursor = 0;
        }
        selfChanging = true;
        editable.replace(0, editable.length(), numberWithoutCode);
        // The caret is set only when the editable now holds exactly the formatted text, so the
        // offset matches what is shown.
        if (numberWithoutCode.equals(editable.toString())) {
            Selection.setSelection(editable, expectedCursor);
        }
        selfChanging = false;
    }

    /**
     * Feeds every non-separator character to a cleared formatter, so the result never depends on
     * earlier formatter state. Each character is input one step late, when the next valid one or
     * the end is reached. That way the flag set at the cursor index lands on the last
     * non-separator at or before the cursor.
     */
    private String formatInput(CharSequence input, int cursor) {
        int cursorIndex = cursor - 1;
        formatter.clear();
        int inputLength = input.length();
        String formattedNumber = "";
        char lastChar = 0;
        boolean rememberPosition = false;

        for (int i = 0; i < inputLength; i++) {
            char c = input.charAt(i);

            // Only non-separator characters are fed to the formatter
            if (PhoneNumberUtils.isNonSeparator(c)) {
                // The previous character is formatted once the next valid one is found
                if (lastChar != 0) {
                    formattedNumber = formatNextChar(lastChar, rememberPosition);
                    rememberPosition = false;
                }
                lastChar = c;
            }
            // The character at the cursor is formatted with its position remembered
            if (i == cursorIndex) {
                rememberPosition = true;
            }
        }
        if (lastChar != 0) {
            return formatNextChar(lastChar, rememberPosition);
        }
        return formattedNumber;
    }

    private String formatNextChar(char nextChar,
                                  boolean rememberPosition) {
        String firstFormattedNumber;
        if (rememberPosition) {
            firstFormattedNumber = formatter.inputDigitAndRememberPosition(nextChar);
        } else {
            firstFormattedNumber = formatter.inputDigit(nextChar);
        }
        return firstFormattedNumber;
    }

    /**
     * Hook for subclasses; receives the formatted number including the country prefix.
     */
    protected void onNumberChanged(String whole) {
    }

}
