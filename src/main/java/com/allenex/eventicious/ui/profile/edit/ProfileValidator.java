package com.allenex.eventicious.ui.profile.edit;

import android.util.Patterns;

import com.google.gson.m;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.ui.profile.edit.data.ProfileChanges;
import com.allenex.eventicious.util.TextUtils2;

final class ProfileValidator {

    private final ProfileChanges changes;

    private final EventEntity profile;

    ProfileValidator(EventEntity profile, ProfileChanges changes) {
        this.profile = profile;
        this.changes = changes;
    }

    /**
     * For each name part, a pending change decides first. The stored profile is used only when
     * there is none, so a part cleared in the editor counts as empty.
     */
    public boolean isNameFilled() {
        final m json = changes.getJson();

        if (json.b("firstName")) {
            if (TextUtils2.isEmpty(json.c("firstName").c())) {
                return false;
            }
        } else if (TextUtils2.isEmpty(profile.getFirstName())) {
            return false;
        }

        if (json.b("lastName")) {
            if (TextUtils2.isEmpty(json.c("lastName").c())) {
                return false;
            }
        } else if (TextUtils2.isEmpty(profile.getLastName())) {
            return false;
        }

        return true;
    }

    /**
     * The contact is filled if either the phone or the email is non-empty, with pending changes
     * taking precedence over the profile.
     */
    public boolean isContactFilled() {
        final m json = changes.getJson();

        boolean phoneEmpty;
        boolean emailEmpty;

        if (json.b("phone")) {
            phoneEmpty = TextUtils2.isEmpty(json.c("phone").c());
        } else {
            phoneEmpty = TextUtils2.isEmpty(profile.getPhone());
        }

        if (json.b("email")) {
            emailEmpty = TextUtils2.isEmpty(json.c("email").c());
        } else {
            emailEmpty = TextUtils2.isEmpty(profile.getEmail());
        }

        return !phoneEmpty || !emailEmpty;
    }

    /**
     * Only a pending, non-empty phone is checked. An empty or unchanged phone passes, and a parse
     * failure counts as invalid.
     */
    public boolean isPhoneValid() {
        final m json = changes.getJson();

        if (json.b("phone") && !TextUtils2.isEmpty(json.c("phone").c())) {
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.b();
            try {
                return phoneUtil.b(phoneUtil.a(json.c("phone").c(), null));
            } catch (NumberParseException e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only a pending, non-empty email is checked, against Android's Patterns.EMAIL_ADDRESS. An
     * empty or unchanged email passes.
     */
    public boolean isEmailValid() {
        final m json = changes.getJson();

        if (json.b("email") && !TextUtils2.isEmpty(json.c("email").c())) {
            return Patterns.EMAIL_ADDRESS.matcher(json.c("email").c()).matches();
        }

        return true;
    }
}
