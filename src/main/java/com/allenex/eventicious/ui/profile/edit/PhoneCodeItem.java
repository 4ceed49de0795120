package com.allenex.eventicious.ui.profile.edit;

/**
 * A country of a phone number, named by its region code (for example "GB"); toString gives the
 * code.
 */
public final class PhoneCodeItem {

    private final String code;
    private final boolean supported;

    /**
     * @param code      region code of the country
     * @param supported whether numbers of the country are formatted for it
     */
    public PhoneCodeItem(String code, boolean supported) {
        this.code = code;
        this.supported = supported;
    }

    public boolean isSupported() {
        return supported;
    }

    @Override
    public String toString() {
        return code;
    }
}
