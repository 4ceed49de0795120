package com.allenex.eventicious.services.analytics;

import com.allenex.eventicious.db.entities.Attendee;

/**
 * Records what the user does: screens shown and actions taken.
 */
public interface Analytics {

    void trackScreen(String screenName);

    /**
     * Records the screen the registration flow is on when the user leaves it.
     */
    void trackScreen();

    /**
     * Records an auth flow action, with the flow's origin as its source.
     */
    void trackEvent(Object origin, int action);

    void trackAuthAction(int requestCode, int action);

    void trackLogin(int expectedPinLength, int pinLength);

    void trackLoginError();

    void trackLoginClicked();

    void trackRegisterClicked();

    void trackResendPinClicked();

    void trackBackClicked();

    void trackSwitchToEmailClicked();

    void trackSwitchToSmsClicked();

    void trackRegistrationCanceled();

    void openFacebookAuth();

    void openVkontakteAuth();

    void trackQuickstartSignIn();

    void trackQuickstartEdit();

    void trackQuickstartBack();

    void trackQuickstartChangeUser();

    void trackProfileHidden();

    void trackRefresh();

    void trackComponentSelected(String componentName);

    void trackSearchOpened(Attendee.Role role);

    void trackFavoriteAdded(Attendee.Role role, String attendeeName, String source);

    void trackFavoriteRemoved(Attendee.Role role, String attendeeName, String source);

    void trackFavoriteAdded(String sessionId, String source);

    void trackFavoriteRemoved(String sessionId, String source);

    void trackFavorite(String sessionTitle, String source);

    void trackUnfavorite(String sessionTitle, String source);
}
