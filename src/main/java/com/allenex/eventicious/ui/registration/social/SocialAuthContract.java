/*
 * Contract for the social login block: the source supplies registration types and reports which
 * login was opened, the presenter reacts to clicks and activity results, and the view shows or
 * hides each button and the whole block.
 */
package com.allenex.eventicious.ui.registration.social;

import android.content.Intent;

import com.allenex.eventicious.api.events.components.ProfileComponent;
import com.allenex.eventicious.ui.common.activity.ActivityService;

import io.reactivex.Observable;

import java.util.EnumSet;

public interface SocialAuthContract {

    interface SocialAuthSource {

        void openFacebookAuth();

        void openVkontakteAuth();

        /**
         * Each emitted set decides which buttons SocialAuthPresenter shows; the block is hidden
         * when the set contains neither FACEBOOK nor VK.
         */
        Observable<EnumSet<ProfileComponent.RegistrationType>> getRegistrationTypes();
    }

    interface View extends ActivityService.ViewLifecycle {
        void setPresenter(Presenter presenter);

        void setFacebookButtonVisible(boolean visible);

        void setVkontakteButtonVisible(boolean visible);

        void setViewVisible(boolean visible);

        /**
         * Enables or disables social login/registration buttons (all at once)
         *
         * @param enabled enabled flag
         */
        void setEnabled(boolean enabled);
    }

    interface Presenter {
        void attach(View view);

        void detach();

        void onFacebookClick();

        void onVkontakteClick();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
