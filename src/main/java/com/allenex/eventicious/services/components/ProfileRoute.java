/*
 * Route for the profile component that always opens the profile card screen and exposes the
 * component's settings as flags and sets. Each accessor reads the settings afresh and answers
 * false, null or an empty EnumSet when they are null, so callers need a null check only for the
 * title.
 */
package com.allenex.eventicious.services.components;

import com.allenex.eventicious.api.events.components.ProfileComponent;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.profile.card.ProfileCardKey;

import java.util.EnumSet;

public final class ProfileRoute extends EventComponent<ProfileComponent> {

    public ProfileRoute(long eventId, ProfileComponent component) {
        super(eventId, component);
    }

    @Override
    public ScreenKey getScreen() {
        return new ProfileCardKey();
    }

    public boolean isEnabled() {
        final ProfileComponent.Settings settings = this.settings.getSettings();
        // Enabled exactly when the settings mark the profile as required.
        return settings != null && settings.isRequired();
    }

    public boolean isConfirmationRequired() {
        final ProfileComponent.Settings settings = this.settings.getSettings();
        // Confirmation is required when the settings report the profile as closed.
        return settings != null && settings.isClosed();
    }

    public String getTitle() {
        final ProfileComponent.Settings settings = this.settings.getSettings();
        // Returns the settings' default country code.
        return settings != null ? settings.getDefaultCountryCode() : null;
    }

    public EnumSet<ProfileComponent.RegistrationType> getRegistrationTypes() {
        final ProfileComponent.Settings settings = this.settings.getSettings();
        return settings != null ? settings.getRegistrationTypes() : EnumSet.noneOf(
                ProfileComponent.RegistrationType.class);
    }

    public EnumSet<ProfileComponent.ConfirmationType> getConfirmationTypes() {
        final ProfileComponent.Settings settings = this.settings.getSettings();
        return settings != null ? settings.getConfirmationTypes() : EnumSet.noneOf(
                ProfileComponent.ConfirmationType.class);
    }

    public boolean isDisplayed() {
        final ProfileComponent.Settings settings = this.settings.getSettings();
        // Follows the show-attendee-info setting.
        return settings != null && settings.isShowAttendeeInfo();
    }
}
