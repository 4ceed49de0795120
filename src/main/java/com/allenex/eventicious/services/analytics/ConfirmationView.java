package com.allenex.eventicious.services.analytics;

/**
 * A view that is tracked as a screen of its own, under the name it gives.
 */
public interface ConfirmationView {

    String getScreenName();
}
