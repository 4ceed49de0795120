/*
 * Navigator for the sign-in screen. navigateNext moves Flow to the registration name step with the
 * AuthInfo returned by withStep(1, 1). The flow and authInfo fields come from
 * BaseRegistrationNavigator through the constructor.
 */
package com.allenex.eventicious.ui.registration.signin;

import android.content.Context;

import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationNavigator;
import com.allenex.eventicious.ui.registration.name.RegNameKey;

final class SignInNavigator extends BaseRegistrationNavigator implements SignInContract.Navigator
{
    SignInNavigator(final Context context, final AuthInfo creds)
    {
        super(context, creds);
    }

    @Override
    public void navigateNext()
    {
        flow.set(new RegNameKey(authInfo.withStep(1, 1)));
    }
}
