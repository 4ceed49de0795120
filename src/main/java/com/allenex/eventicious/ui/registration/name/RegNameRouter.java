/*
 * Navigation for the name step, built on the shared registration navigator whose flow and authInfo
 * it uses.
 */
package com.allenex.eventicious.ui.registration.name;

import android.content.Context;
import android.support.annotation.NonNull;

import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationNavigator;
import com.allenex.eventicious.ui.registration.search.RegSearchKey;
import com.allenex.eventicious.ui.registration.signup.name.RegSignUpNameKey;

import flow.Direction;

final class RegNameRouter extends BaseRegistrationNavigator implements RegName.Navigator {

    RegNameRouter(@NonNull Context context, @NonNull AuthInfo authInfo) {
        super(context, authInfo);
    }

    @Override
    public void openSearch(@NonNull String name) {
        // Search and sign-up both receive the entered name and an AuthInfo from withStep(1, 1), so
        // the next screen starts from the typed text.
        flow.set(new RegSearchKey(authInfo.withStep(1, 1), name));
    }

    @Override
    public void openSignUp(@NonNull String name) {
        flow.set(new RegSignUpNameKey(authInfo.withStep(1, 1), name));
    }

    @Override
    public void openMenu() {
        // Replaces the whole history, so back from the menu does not return into registration.
        flow.replaceHistory(new MenuKey(), Direction.REPLACE);
    }
}
