/*
 * Holds the "Profile" component's settings: whether the profile is required or closed, a default
 * country code, whether attendee info is shown, and the allowed registration and confirmation
 * types. Getters return the fields themselves, so a caller that changes a returned EnumSet changes
 * this component's settings.
 */
package com.allenex.eventicious.api.events.components;

import com.allenex.eventicious.api.events.EventSettings;

import java.util.EnumSet;

/**
 * The component registered for the "Profile" type.
 */
public final class ProfileComponent extends EventSettings.Component {

    private Settings settings;

    public Settings getSettings() {
        return settings;
    }

    public static final class Settings {

        private boolean required;
        private boolean closed;
        private String defaultCountryCode;
        private boolean showAttendeeInfo;

        /**
         * Either set stays null when nothing fills it, and its getter passes that null on rather
         * than an empty set.
         */
        private EnumSet<RegistrationType> registrationTypes;
        private EnumSet<ConfirmationType> confirmationTypes;

        public boolean isRequired() {
            return required;
        }

        public boolean isClosed() {
            return closed;
        }

        public String getDefaultCountryCode() {
            return defaultCountryCode;
        }

        public boolean isShowAttendeeInfo() {
            return showAttendeeInfo;
        }

        public EnumSet<RegistrationType> getRegistrationTypes() {
            return registrationTypes;
        }

        public EnumSet<ConfirmationType> getConfirmationTypes() {
            return confirmationTypes;
        }
    }

    public enum RegistrationType {
        FACEBOOK,
        VK
    }

    /**
     * RegConfirmationKey writes this into a Parcel as a Serializable.
     */
    public enum ConfirmationType {
        /**
         * Java serialises enum constants by name, so renaming one breaks reading Parcels written
         * with the old name.
         */
        SMS,
        EMAIL
    }
}
