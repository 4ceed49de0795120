/*
 * Carries out the post-authentication choice using the Flow navigation library. Both methods start
 * from the history saved in AuthInfo, push one target key on top and replace the whole Flow
 * history moving forward. Whatever history was live before is therefore discarded, not extended.
 */
package com.allenex.eventicious.ui.registration.common;

import android.content.Context;
import android.support.annotation.NonNull;

import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.profile.info.PersonalInfoKey;
import com.allenex.eventicious.ui.registration.welcome.WelcomeKey;

import flow.Direction;
import flow.Flow;

public final class FlowNavigator implements PostAuth.Navigator {

    @NonNull private final Context context;
    @NonNull private final AuthInfo authInfo;

    public FlowNavigator(@NonNull Context context, @NonNull AuthInfo authInfo) {
        this.context = context;
        this.authInfo = authInfo;
    }

    @Override public void showWelcome() {
        // Flow.get needs a context that belongs to a Flow-managed container. The resulting back
        // stack is the saved AuthInfo history followed by the welcome screen.
        Flow.get(context).setHistory(authInfo.history.toFlowHistory().buildUpon().push(new WelcomeKey()).build(), Direction.FORWARD);
    }

    @Override public void showInfo() {
        // Uses the same rebuild as showWelcome, but the pushed key is PersonalInfoKey built with
        // 0.
        Flow.get(context).setHistory(authInfo.history.toFlowHistory().buildUpon().push(new PersonalInfoKey(0)).build(), Direction.FORWARD);
    }
}
