package com.allenex.eventicious.ui.registration.info;

import android.support.annotation.NonNull;

import com.allenex.eventicious.api.events.EventStrings;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationPresenter;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.b.g;

final class RegInfoPresenterImpl extends BaseRegistrationPresenter implements RegInfoContract.Presenter {

    private final RegInfoContract.Model model;
    private final RegInfoContract.Router router;
    private final io.reactivex.disposables.a disposables = new io.reactivex.disposables.a();

    RegInfoPresenterImpl(@NonNull RegInfoContract.Model model, @NonNull RegInfoContract.Router router) {
        super(model, router);
        this.model = model;
        this.router = router;
    }

    /**
     * Both subscriptions deliver on the scheduler passed to a(...) and are collected in
     * disposables, which detachView handles.
     */
    @Override
    public void attachView(@NonNull RegInfoContract.View2 view) {
        disposables.a(model.getRegistrationInfo()
                .a(io.reactivex.a.b.a.a())
                .a((g<EventStrings.RegistrationInfo>) registrationInfo -> {
                    // If either field is present, both are applied, so a null partner field is
                    // passed to the view as null. If both are null, the layout defaults stay.
                    if (registrationInfo.getTitle() != null || registrationInfo.getText() != null) {
                        view.setTitle(registrationInfo.getTitle());
                        view.setText(registrationInfo.getText());
                    }
                }, (g<Throwable>) error -> Logger.log("RegInfo", "Unable to display customized text: %s", error.getLocalizedMessage())));

        disposables.a(model.observeProfile()
                .a(io.reactivex.a.b.a.a())
                .c(profile -> {
                    // When confirmation is required, registration is hidden and the login button
                    // switches to its "closed" title.
                    view.setRegisterButtonVisible(!profile.isConfirmationRequired());
                    view.setLoginButtonTitle(profile.isConfirmationRequired() ? R.string.auth_info_signin_closed : R.string.auth_info_signin);
                }));

    }

    @Override
    public void detachView() {
        // Called from onDetachedFromWindow; ends what attachView added.
        disposables.a();
    }

    @Override
    public void onLoginClicked() {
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
        // The tracker is called before the base decision, so every back press is counted whether
        // or not it is allowed.
        model.getTracker().trackBackClicked();

        return super.canGoBack();
    }
}
