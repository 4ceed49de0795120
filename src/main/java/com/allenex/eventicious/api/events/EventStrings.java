/*
 * Groups three blocks of event text: registration, onboarding and attendee info. The first two
 * carry a title and body text, the third a title only. Nothing in this file assigns the fields, so
 * each getter returns the stored value as is, which may be null, with no default. Each class
 * compares and hashes all of its own fields.
 */
package com.allenex.eventicious.api.events;

import java.util.Objects;

/**
 * Top-level container. Each of its three sections may be null, and callers check before reading
 * the titles or texts inside.
 */
public final class EventStrings {

    private RegistrationInfo registrationInfo;
    private OnboardingInfo onboardingInfo;
    private AttendeeInfo attendeeInfo;

    public RegistrationInfo getRegistrationInfo() {
        return registrationInfo;
    }

    public OnboardingInfo getOnboardingInfo() {
        return onboardingInfo;
    }

    public AttendeeInfo getAttendeeInfo() {
        return attendeeInfo;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        // Equal when all three sections are equal, with two null sections counting as equal.
        // hashCode uses the same fields, so equal objects hash alike.
        final EventStrings that = (EventStrings) o;
        return Objects.equals(registrationInfo, that.registrationInfo) &&
               Objects.equals(onboardingInfo, that.onboardingInfo) &&
               Objects.equals(attendeeInfo, that.attendeeInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registrationInfo, onboardingInfo, attendeeInfo);
    }

    /**
     * Title and text pair for registration. OnboardingInfo has the same shape but is a different
     * class, and the getClass check means the two are never equal to each other.
     */
    public static final class RegistrationInfo {

        private String title;
        private String text;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            final RegistrationInfo that = (RegistrationInfo) o;
            return Objects.equals(title, that.title) && Objects.equals(text, that.text);
        }

        @Override
        public int hashCode() {
            return Objects.hash(title, text);
        }
    }

    public static final class OnboardingInfo {

        private String title;
        private String text;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            final OnboardingInfo that = (OnboardingInfo) o;
            return Objects.equals(title, that.title) && Objects.equals(text, that.text);
        }

        @Override
        public int hashCode() {
            return Objects.hash(title, text);
        }
    }

    /**
     * Holds only a title, so equality and the hash depend on that one field.
     */
    public static final class AttendeeInfo {

        private String title;

        public String getTitle() {
            return title;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            final AttendeeInfo that = (AttendeeInfo) o;
            return Objects.equals(title, that.title);
        }

        @Override
        public int hashCode() {
            return Objects.hash(title);
        }
    }
}
