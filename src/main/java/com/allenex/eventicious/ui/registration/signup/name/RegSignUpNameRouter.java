/*
 * Moves the sign-up flow from the name step to the confirmation screen, using the flow and
 * authInfo fields inherited from BaseRegistrationNavigator.
 */
package com.allenex.eventicious.ui.registration.signup.name;

import android.content.Context;

import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationNavigator;
import com.allenex.eventicious.ui.registration.signup.Name;
import com.allenex.eventicious.ui.registration.signup.confirmation.RegConfirmationKey;

final class RegSignUpNameRouter extends BaseRegistrationNavigator implements RegSignUpNameContract.Router {

    RegSignUpNameRouter(Context context, AuthInfo authInfo) {
        super(context, authInfo);
    }

    @Override
    public void navigateToConfirmation(final Name name) {
        // The confirmation key receives the entered name and the AuthInfo returned by withStep(1,
        // 1).
        flow.set(new RegConfirmationKey(authInfo.withStep(1, 1), name));
    }

}
