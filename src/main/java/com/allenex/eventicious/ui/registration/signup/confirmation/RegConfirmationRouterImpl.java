package com.allenex.eventicious.ui.registration.signup.confirmation;

import android.content.Context;
import android.os.Parcelable;

import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.country.CountrySelectorKey;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationNavigator;
import com.allenex.eventicious.ui.registration.signin.SignInKey;

/**
 * Both screens open on top of the confirmation screen as its children, so they reach its
 * CountryCodeModel and AttendeeModel.
 */
final class RegConfirmationRouterImpl extends BaseRegistrationNavigator implements RegConfirmationContract.RegConfirmationRouter {

    RegConfirmationRouterImpl(Context context, AuthInfo authInfo) {
        super(context, authInfo);
    }

    /**
     * Opens the country selector for the phone code.
     */
    @Override
    public void startConfirmation() {
        flow.set(new CountrySelectorKey((Parcelable) flow.getHistory().top(), 0));
    }

    /**
     * Goes on to enter the PIN sent to the registered contact.
     */
    @Override
    public void stopConfirmation() {
        flow.set(new SignInKey((Parcelable) flow.getHistory().top(), authInfo.withStep(1, 1)));
    }
}
