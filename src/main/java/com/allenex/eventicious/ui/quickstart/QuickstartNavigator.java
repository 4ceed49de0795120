/*
 * Leaves the quickstart screen through the Flow instance inherited from the base registration
 * navigator. It either goes to the menu with the back stack replaced, or to registration info,
 * which is set as the new target or swapped in for the current screen.
 */
package com.allenex.eventicious.ui.quickstart;

import android.content.Context;

import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.registration.info.RegInfoKey;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationNavigator;

import flow.Direction;

final class QuickstartNavigator extends BaseRegistrationNavigator implements Quickstart.Navigator
{
	QuickstartNavigator(Context context, AuthInfo authInfo)
    {
		super(context, authInfo);
	}

    @Override
    public void openMenu()
    {
        flow.replaceHistory(new MenuKey(), Direction.REPLACE);
    }

    @Override
    public void openRegistration()
    {
        flow.set(new RegInfoKey(authInfo.withStep(1, 1)));
    }

    @Override
	public void replaceWithRegistration()
	{
        flow.replaceTop(new RegInfoKey(authInfo.withMode(1, 1)), Direction.REPLACE);
	}
}
