/*
 * Shows a title and message in a layout themed like the profile editor. The toolbar's navigation
 * button and the back key both go back through Flow. It reports a fixed screen name.
 */
package com.allenex.eventicious.ui.profile.notifications;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allenex.eventicious.services.analytics.ConfirmationView;
import com.allenex.eventicious.ui.common.content.ContentView;
import com.allenex.openplant1.mercurydevelios.R;

import flow.Flow;

/**
 * Shows the notifications settings text; its toolbar and the back key go back.
 */
final class NotificationsSettingsView extends FrameLayout implements ConfirmationView, ContentView {

    private final TextView titleView;
    private final TextView messageView;

    NotificationsSettingsView(Context context) {
        // The view runs in a themed wrapper of the given context, so views inflated from it take
        // the profile-edit theme.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Profile_Edit));

        // Inflates with getContext(), the themed wrapper, not the raw context, so the theme
        // reaches the layout.
        inflate(getContext(), R.layout.v_notifications_settings, this);

        final android.support.v7.widget.Toolbar toolbar = findViewById(R.id.notifications_settings_toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        titleView = findViewById(R.id.notifications_settings_title);
        messageView = findViewById(R.id.notifications_settings_message);
    }

    void setText(String title, String message) {
        titleView.setText(title);
        messageView.setText(message);
    }

    @Override
    public boolean onBackPressed() {
        // Returns whether Flow handled the back step; the toolbar button goes through the same
        // path.
        return Flow.get(this).goBack();
    }

    @Override
    public String getScreenName() {
        return "Profile: Notifications settings";
    }
}
