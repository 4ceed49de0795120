package com.allenex.eventicious.ui.registration.signin;

import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.allenex.openplant1.mercurydevelios.R;

/**
 * The error dialog of the sign-in screen: the message and an OK button that only closes it.
 */
final class SignInErrors {

    private SignInErrors() {
    }

    static void show(View view, @StringRes int messageId) {
        new AlertDialog.Builder(view.getContext())
                .setMessage(messageId)
                .setPositiveButton(R.string.common_ok, null)
                .show();
    }
}
