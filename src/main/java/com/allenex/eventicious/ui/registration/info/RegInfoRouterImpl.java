/*
 * Router for the registration info screen. It moves to the sign-in or name-entry step by setting a
 * new Flow key, and it passes the AuthInfo with its step changed through withStep.
 */
package com.allenex.eventicious.ui.registration.info;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationNavigator;
import com.allenex.eventicious.ui.registration.name.RegNameKey;
import com.allenex.eventicious.ui.registration.signin.SignInKey;

final class RegInfoRouterImpl extends BaseRegistrationNavigator implements RegInfoContract.Router {

    RegInfoRouterImpl(@NonNull Context context, @NonNull AuthInfo authInfo) {
        super(context, authInfo);
    }

    @Override
    public void openSignIn() {
        // The current top of the Flow history is cast to Parcelable and handed to SignInKey along
        // with the new step. If that top key is not Parcelable, the cast throws
        // ClassCastException.
        flow.set(new SignInKey((Parcelable) flow.getHistory().top(), authInfo.withStep(1, 1)));
    }

    @Override
    public void openRegName() {
        flow.set(new RegNameKey(authInfo.withStep(1, 1)));
    }
}
