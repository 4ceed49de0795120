/*
 * Presenter for the registration info screen. attachView subscribes to the registration texts and
 * the profile, and it applies both on the Android main thread. The click handlers record an
 * analytics event before they navigate, and detachView cancels the subscriptions.
 */
package com.allenex.eventicious.ui.registration.info;

import android.support.annotation.NonNull;

import com.allenex.eventicious.api.events.EventStrings;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationPresenter;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.functions.Consumer;

final class RegInfoPresenterImpl extends BaseRegistrationPresenter implements RegInfoContract.Presenter {

    private final RegInfoContract.Model model;
    private final RegInfoContract.Router router;
    /**
     * Holds the subscriptions made in attachView. clear() disposes them but leaves the container
     * usable, so the view can attach again later.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    RegInfoPresenterImpl(@NonNull RegInfoContract.Model model, @NonNull RegInfoContract.Router router) {
        super(model, router);
        this.model = model;
        this.router = router;
    }

    @Override
    public void attachView(@NonNull RegInfoContract.View2 view) {
        disposables.add(model.getRegistrationInfo()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<EventStrings.RegistrationInfo>) registrationInfo -> {
                    // Texts are applied only when at least one of title or text is non-null. If
                    // both are null, the text from the layout stays on screen. If only one is set,
                    // the other is still passed on as null.
                    if (registrationInfo.getTitle() != null || registrationInfo.getText() != null) {
                        view.setTitle(registrationInfo.getTitle());
                        view.setText(registrationInfo.getText());
                    }
                }, (Consumer<Throwable>) error -> Logger.log("RegInfo", "Unable to display customized text: %s", error.getLocalizedMessage())));

        disposables.add(model.observeProfile()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(profile -> {
                    // When confirmation is required, the register button is hidden and the login
                    // button shows the closed sign-in label. For example, a true value gives GONE
                    // with auth_info_signin_closed.
                    view.setRegisterButtonVisible(!profile.isConfirmationRequired());
                    view.setLoginButtonTitle(profile.isConfirmationRequired() ? R.string.auth_info_signin_closed : R.string.auth_info_signin);
                }));

    }

    @Override
    public void detachView() {
        disposables.clear();
    }

    @Override
    public void onLoginClicked() {
        // Tracking comes before navigation, so the click is recorded even if routing then changes
        // the screen.
        model.getTracker().trackLoginClicked();

        router.openSignIn();
    }

    @Override
    public void onRegisterClicked() {
        model.getTracker().trackRegisterClicked();
        router.openRegName();
    }

    @Override
    public boolean canGoBack() {
        // The back click is tracked before asking the base class. It is recorded even when
        // super.canGoBack() returns false.
        model.getTracker().trackBackClicked();

        return super.canGoBack();
    }
}
