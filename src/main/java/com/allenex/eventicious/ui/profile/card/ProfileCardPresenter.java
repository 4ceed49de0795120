/*
 * Binds a profile card view to its data source while attached, and passes its clicks to the
 * router. attach subscribes to three model streams, each started off the main thread and delivered
 * back on it: the profile, its QR code and the missing-session signal, which becomes an error
 * message. All subscriptions share one CompositeDisposable, so attach and detach are meant to be
 * called in pairs, and detach drops every one of them.
 */
package com.allenex.eventicious.ui.profile.card;

import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.profile.card.ProfileCardContract.ProfileDataSource;
import com.allenex.eventicious.ui.profile.card.ProfileCardContract.ProfilePresenter;
import com.allenex.eventicious.ui.profile.card.ProfileCardContract.ProfileView;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows the profile and its QR code while the view is attached, and sends the user back when the
 * profile has no signed-in session.
 */
final class ProfileCardPresenter implements ProfilePresenter {

    private static final String TAG = "ProfileCardPresenter";

    private final ProfileDataSource model;
    private final ProfileRouter router;
    private final CompositeDisposable disposables = new CompositeDisposable();

    ProfileCardPresenter(ProfileDataSource model, ProfileRouter router) {
        this.model = model;
        this.router = router;
    }

    @Override
    public void attach(ProfileView view) {
        // Clearing first means a second attach without a detach replaces the old subscriptions
        // instead of delivering each item to two views.
        disposables.clear();

        // An error ends only the stream that raised it, after logging; the other two keep running.
        disposables.add(model.observeProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showProfile, this::logError));

        // Subscribed on the computation scheduler, unlike the two streams on io.
        disposables.add(model.observeQrCode()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showQrCode, this::logError));

        // The emitted value is ignored: any emission shows the same message.
        disposables.add(model.observeSessionMissing()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(missing -> view.showError(R.string.profile_card_session_missing), this::logError));
    }

    @Override
    public void detach() {
        // clear, unlike dispose, leaves the composite usable, so the next attach can add to it
        // again.
        disposables.clear();
    }

    @Override
    public void onCloseClicked() {
        router.openMenu();
    }

    @Override
    public void onPolicyClicked() {
        router.openPolicy();
    }

    @Override
    public void onEditClicked() {
        router.openEditor();
    }

    @Override
    public boolean onBackPressed() {
        return router.goBack();
    }

    private void logError(Throwable throwable) {
        Logger.error(TAG, "Failed to show the profile: %s", throwable);
    }
}
