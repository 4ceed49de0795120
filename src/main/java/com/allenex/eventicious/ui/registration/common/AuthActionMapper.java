/*
 * Decides which screen follows authentication for an event. Each EventEntity from the incoming
 * Single is paired with a sign-in flag read from the event manager. The flag and the entity's
 * formatted contact text together pick SHOW_INFO or SHOW_WELCOME, and ActionDispatcher then
 * carries out that choice.
 */
package com.allenex.eventicious.ui.registration.common;

import android.support.annotation.NonNull;

import com.allenex.eventicious.db.entities.EventEntity;
import com.allenex.eventicious.services.components.ComponentRxOperators;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.components.ProfileRoute;
import com.allenex.eventicious.ui.contact.format.ContactFormatter;
import com.allenex.eventicious.utils.TextUtils2;

import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class AuthActionMapper implements PostAuth.ActionMapper {

    @NonNull
    private final EventServices.EventManager auth;

    public AuthActionMapper(@NonNull EventServices.EventManager auth) {
        this.auth = auth;
    }

    @Override
    public SingleSource<PostAuth.Action> apply(Single<EventEntity> s) {
        // flatMap waits for the isSignedIn Single to finish before an action is emitted, so the
        // outcome depends on both sources. For example, a flag of true with contact text "" gives
        // SHOW_WELCOME.
        return s.flatMap((Function<EventEntity, SingleSource<? extends PostAuth.Action>>) entity -> isSignedIn()
                .map(isSignedIn -> {
                    // The info screen is shown only when it is enabled and the formatted contact text is not empty
                    if (isSignedIn && !TextUtils2.isEmpty((CharSequence) ContactFormatter.format(entity))) {
                        return PostAuth.Action.SHOW_INFO;
                    } else {
                        return PostAuth.Action.SHOW_WELCOME;
                    }
                }));
    }

    /**
     * Takes the event stream through FirstGroupFinder and maps the result to
     * ProfileRoute::isDisplayed. If nothing is found, toSingle(false) emits false, which makes the
     * caller fall back to SHOW_WELCOME.
     */
    private Single<Boolean> isSignedIn() {
        return auth.observeEvent()
                .to(ComponentRxOperators.FirstGroupFinder.create())
                .map(ProfileRoute::isDisplayed)
                .toSingle(false);
    }
}
