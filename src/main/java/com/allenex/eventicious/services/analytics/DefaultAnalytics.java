/*
 * Implements Analytics by writing each call as one info line through Logger, tagged with the build
 * id that is read from config once. Each public method picks a fixed event name and passes its
 * arguments to track as properties. The constructor also subscribes to app state changes and logs
 * each one. The context and services arguments are not kept.
 */
package com.allenex.eventicious.services.analytics;

import android.content.Context;

import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.services.app.AppProvider;
import com.allenex.eventicious.services.components.EventServices;

import java.util.Arrays;

/**
 * Writes each tracked event to the app's log, tagged with the build id; there is no analytics
 * server. The app going to the foreground or background is tracked as well.
 */
public final class DefaultAnalytics implements Analytics {
    private static final String TAG = "Analytics";

    private final Integer buildId;

    public DefaultAnalytics(final Context context,
                            final AppConfig config,
                            final EventServices.ServicesProvider services,
                            final AppProvider.AppStateSource appState) {
        buildId = config.getTrackingConfig().getBuildId();

        // skip(1) drops the first state emitted, so only the states that follow it are logged.
        appState.state()
                .skip(1)
                .subscribe(state -> track("App state", state));
    }

    @Override
    public void trackScreen(final String screenName) {
        track("Screen", screenName);
    }

    @Override
    public void trackScreen() {
        // The no-argument overload logs a fixed auth event and carries no screen name.
        track("Auth: Leave screen");
    }

    @Override
    public void trackEvent(final Object origin, final int action) {
        // This method and trackAuthAction log the same name; only the first property tells origin
        // and request code apart.
        track("Auth: Action", origin, action);
    }

    @Override
    public void trackAuthAction(final int requestCode, final int action) {
        track("Auth: Action", requestCode, action);
    }

    @Override
    public void trackLogin(final int expectedPinLength, final int pinLength) {
        track("Auth: Login", expectedPinLength, pinLength);
    }

    @Override
    public void trackLoginError() {
        track("Auth: Login error");
    }

    @Override
    public void trackLoginClicked() {
        track("Auth: Login clicked");
    }

    @Override
    public void trackRegisterClicked() {
        track("Auth: Register clicked");
    }

    @Override
    public void trackResendPinClicked() {
        track("Auth: Resend PIN clicked");
    }

    @Override
    public void trackBackClicked() {
        track("Auth: Back clicked");
    }

    @Override
    public void trackSwitchToEmailClicked() {
        track("Auth: Switch to email clicked");
    }

    @Override
    public void trackSwitchToSmsClicked() {
        track("Auth: Switch to SMS clicked");
    }

    @Override
    public void trackRegistrationCanceled() {
        track("Auth: Registration canceled");
    }

    @Override
    public void openFacebookAuth() {
        track("Auth: Facebook");
    }

    @Override
    public void openVkontakteAuth() {
        track("Auth: VK");
    }

    @Override
    public void trackQuickstartSignIn() {
        track("Quickstart: Sign in");
    }

    @Override
    public void trackQuickstartEdit() {
        track("Quickstart: Edit");
    }

    @Override
    public void trackQuickstartBack() {
        track("Quickstart: Back");
    }

    @Override
    public void trackQuickstartChangeUser() {
        track("Quickstart: Change user");
    }

    @Override
    public void trackProfileHidden() {
        track("Profile: Hidden");
    }

    @Override
    public void trackRefresh() {
        track("Menu: Refresh");
    }

    @Override
    public void trackComponentSelected(final String componentName) {
        track("Menu: Component selected", componentName);
    }

    @Override
    public void trackSearchOpened(final Attendee.Role role) {
        track("Search: Opened", role);
    }

    @Override
    public void trackFavoriteAdded(final Attendee.Role role, final String attendeeName, final String source) {
        track("Favorite added", role, attendeeName, source);
    }

    @Override
    public void trackFavoriteRemoved(final Attendee.Role role, final String attendeeName, final String source) {
        track("Favorite removed", role, attendeeName, source);
    }

    @Override
    public void trackFavoriteAdded(final String sessionId, final String source) {
        // The session-id and session-title methods log under the same names as the attendee ones,
        // so only the properties tell them apart.
        track("Favorite added", sessionId, source);
    }

    @Override
    public void trackFavoriteRemoved(final String sessionId, final String source) {
        track("Favorite removed", sessionId, source);
    }

    @Override
    public void trackFavorite(final String sessionTitle, final String source) {
        track("Favorite added", sessionTitle, source);
    }

    @Override
    public void trackUnfavorite(final String sessionTitle, final String source) {
        track("Favorite removed", sessionTitle, source);
    }

    private void track(final String name, final Object... properties) {
        // Arrays.toString turns the properties ("Agenda") into "[Agenda]", and no properties into
        // "[]".
        Logger.info(TAG, "[build %s] %s %s", buildId, name, Arrays.toString(properties));
    }
}
