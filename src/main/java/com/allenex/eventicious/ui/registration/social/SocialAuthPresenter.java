/*
 * Coordinates the social login block: attach starts both providers listening and binds button
 * visibility to the registration types from the source, clicks disable the buttons and start the
 * matching provider's login, and activity results go to both providers. detach reverses attach.
 * Login outcomes reach the AuthProviderListener given to each provider, not this presenter.
 */
package com.allenex.eventicious.ui.registration.social;

import android.app.Activity;
import android.content.Intent;

import com.allenex.eventicious.api.events.components.ProfileComponent;

import java.util.Collections;
import java.util.EnumSet;

public final class SocialAuthPresenter implements SocialAuthContract.Presenter {

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private final SocialAuthContract.SocialAuthSource source;
    private final AuthProvider facebookAuth;
    private final AuthProvider vkAuth;

    private SocialAuthContract.View view;

    public SocialAuthPresenter(final SocialAuthContract.SocialAuthSource source,
                               final AuthProvider facebookAuth,
                               final AuthProvider vkAuth) {
        this.source = source;
        this.facebookAuth = facebookAuth;
        this.vkAuth = vkAuth;
    }

    @Override
    public void attach(SocialAuthContract.View view) {
        this.view = view;
        facebookAuth.startListening();
        vkAuth.startListening();

        // observeOn moves the updates to the main thread because they touch views.
        disposables.add(source.getRegistrationTypes()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(registrationTypes -> {
                    view.setFacebookButtonVisible(registrationTypes.contains(ProfileComponent.RegistrationType.FACEBOOK));
                    view.setVkontakteButtonVisible(registrationTypes.contains(ProfileComponent.RegistrationType.VK));
                    // Visible when the set shares at least one type with {FACEBOOK, VK}:
                    // {FACEBOOK} shows the block with only the Facebook button, while an empty set
                    // hides it.
                    view.setViewVisible(!Collections.disjoint(registrationTypes,
                            EnumSet.of(ProfileComponent.RegistrationType.FACEBOOK, ProfileComponent.RegistrationType.VK)));
                }));
    }

    @Override
    public void detach() {
        view = null;
        disposables.clear();
        facebookAuth.stopListening();
        vkAuth.stopListening();
    }

    @Override
    public void onFacebookClick() {
        if (view != null) {
            view.setEnabled(false);
        }
        // The view may already be detached, so only the disable step is null-checked; the source
        // call and the login still run.
        source.openFacebookAuth();
        facebookAuth.login();
    }

    @Override
    public void onVkontakteClick() {
        if (view != null) {
            view.setEnabled(false);
        }
        source.openVkontakteAuth();
        vkAuth.login();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        facebookAuth.onActivityResult(requestCode, resultCode, data);
        // Both providers receive every result; buttons are re-enabled only for RESULT_CANCELED, so
        // other results leave them disabled.
        vkAuth.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED && view != null) {
            view.setEnabled(true);
        }
    }
}
