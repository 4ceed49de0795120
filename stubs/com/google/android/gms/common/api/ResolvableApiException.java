/*
 * Plain stand-in for Google Play services' ResolvableApiException (com.google.android.gms.common.api).
 * Play services need a device these machines lack; this is just enough for the app's code to run.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * A failure the user can fix in a system screen; the screen's result comes back to the activity
 * under the given request code.
 */
public class ResolvableApiException extends Exception {

    private final Intent resolution;

    public ResolvableApiException(String message, Intent resolution) {
        super(message);
        this.resolution = resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolution, requestCode);
    }
}
