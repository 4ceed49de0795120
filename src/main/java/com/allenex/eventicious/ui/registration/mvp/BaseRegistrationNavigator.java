/*
 * Flow-based navigation shared by the registration screens. Back restores the history saved in
 * authInfo.origin, and openEvents replaces the whole history with the events screen.
 */
package com.allenex.eventicious.ui.registration.mvp;

import android.content.Context;

import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.events.EventsKey;

import flow.Direction;
import flow.Flow;

public abstract class BaseRegistrationNavigator implements RegistrationContract.RegistrationNavigator {
    protected final Flow flow;
    protected final AuthInfo authInfo;

    //--------------------------------------------------------------------------------------------
    // Creation

    protected BaseRegistrationNavigator(Context context, AuthInfo authInfo) {
        // The Flow is looked up once from the context given at construction and reused for every
        // call.
        this.flow = Flow.get(context);
        this.authInfo = authInfo;
    }

    //--------------------------------------------------------------------------------------------
    // Navigation

    @Override
    public void goBack() {
        // Restores the whole history saved before registration, rather than popping one screen.
        flow.setHistory(authInfo.origin.toFlowHistory(), Direction.BACKWARD);
    }

    @Override
    public void openEvents() {
        flow.replaceHistory(new EventsKey(), Direction.REPLACE);
    }

    @Override
    public boolean hasBackStack() {
        // Calls flow.goBack, so true means Flow has already moved back one screen and false means
        // nothing was popped.
        return flow.goBack();
    }
}
