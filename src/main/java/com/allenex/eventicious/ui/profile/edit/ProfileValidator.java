/*
 * Checks profile completeness and format by merging pending edits with the stored profile. A key
 * present in the changes JSON overrides the profile value even when it is empty, so clearing a
 * field counts as empty. Name checks require both names and contact checks require a phone or an
 * email. Format checks apply only to changed, non-empty values.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.util.Patterns;

import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.ui.profile.edit.data.ProfileChanges;
import com.allenex.eventicious.utils.TextUtils2;

final class ProfileValidator {

    private final ProfileChanges changes;

    private final EventEntity profile;

    ProfileValidator(EventEntity profile, ProfileChanges changes) {
        this.profile = profile;
        this.changes = changes;
    }

    public boolean isNameFilled() {
        final JsonObject json = changes.getJson();

        // Key presence decides the source: changes holding "firstName" as "" give false even when
        // the stored profile has a first name.
        if (json.has("firstName")) {
            if (TextUtils2.isEmpty(json.get("firstName").getAsString())) {
                return false;
            }
        } else if (TextUtils2.isEmpty(profile.getFirstName())) {
            return false;
        }

        if (json.has("lastName")) {
            if (TextUtils2.isEmpty(json.get("lastName").getAsString())) {
                return false;
            }
        } else if (TextUtils2.isEmpty(profile.getLastName())) {
            return false;
        }

        return true;
    }

    public boolean isContactFilled() {
        final JsonObject json = changes.getJson();

        boolean phoneEmpty;
        boolean emailEmpty;

        if (json.has("phone")) {
            phoneEmpty = TextUtils2.isEmpty(json.get("phone").getAsString());
        } else {
            phoneEmpty = TextUtils2.isEmpty(profile.getPhone());
        }

        if (json.has("email")) {
            emailEmpty = TextUtils2.isEmpty(json.get("email").getAsString());
        } else {
            emailEmpty = TextUtils2.isEmpty(profile.getEmail());
        }

        // One contact is enough: if the phone was cleared in the changes but the stored profile
        // has an email, the result is true.
        return !phoneEmpty || !emailEmpty;
    }

    public boolean isPhoneValid() {
        final JsonObject json = changes.getJson();

        if (json.has("phone") && !TextUtils2.isEmpty(json.get("phone").getAsString())) {
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // Parsing with a null default region accepts only numbers in international form
                // with a leading '+'; other input throws NumberParseException and is reported as
                // invalid.
                return phoneUtil.isValidNumber(phoneUtil.parse(json.get("phone").getAsString(), null));
            } catch (NumberParseException e) {
                return false;
            }
        }

        // An unchanged or cleared phone passes here, and emptiness is left to isContactFilled.
        return true;
    }

    public boolean isEmailValid() {
        final JsonObject json = changes.getJson();

        if (json.has("email") && !TextUtils2.isEmpty(json.get("email").getAsString())) {
            // matches() requires the whole string to be an address, so surrounding spaces or text
            // make it invalid.
            return Patterns.EMAIL_ADDRESS.matcher(json.get("email").getAsString()).matches();
        }

        return true;
    }
}
