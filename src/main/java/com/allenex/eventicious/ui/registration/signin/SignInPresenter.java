/*
 * Runs the PIN sign-in screen: it watches the typed PIN and several model streams, updates the
 * view from them, and asks the server to send a PIN when needed. attachView puts each stream
 * subscription into one CompositeDisposable and may start a PIN request at once. The running
 * sign-in and the resend countdown live in their own fields, so detachView ends them separately
 * after clearing the composite. A complete PIN is signed in only when no other sign-in is running,
 * success is handed to the PostAuth listener, and a sent PIN starts a countdown before resending
 * is offered again.
 */
package com.allenex.eventicious.ui.registration.signin;

import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.api.user.PinStatus;
import com.allenex.eventicious.services.auth.AuthException;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationPresenter;
import com.allenex.eventicious.ui.registration.common.PostAuth;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeUnit;

final class SignInPresenter extends BaseRegistrationPresenter implements SignInContract.Presenter {
    /**
     * Holds the stream subscriptions made in attachView and the PIN requests made by requestPin.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private final SignInContract.Model interactor;
    private final SignInContract.Navigator router;
    private final PostAuth.ActionListener postAuth;

    private SignInContract.View view;

    /**
     * Non-null only while a sign-in request runs; the PIN filter below drops new PINs until
     * doFinally resets it.
     */
    private io.reactivex.disposables.Disposable sendPinDisposable;

    /**
     * The resend countdown; null or disposed means no countdown is running, which the pinSent
     * stream checks before starting one.
     */
    private io.reactivex.disposables.Disposable resendTimerDisposable;

    SignInPresenter(
            SignInContract.Model interactor,
            SignInContract.Navigator router,
            PostAuth.ActionListener postAuth) {
        super(interactor, router);

        this.interactor = interactor;
        this.router = router;
        this.postAuth = postAuth;
    }

    @Override
    public void attachView(SignInContract.View view) {
        this.view = view;

        // The view gets the PIN length first, before any PIN it emits is compared against that
        // same length below.
        this.view.setPinLength(interactor.getPinLength());

        // With a PIN length of 4, " 1234 " is trimmed to "1234" and sent, while "123" is dropped
        // as unfinished input.
        disposables.add(
            view.pin()
                .map(String::trim)
                .filter((Predicate<String>) pin -> interactor.getPinLength() == pin.length()) // Filter not completed input
                .filter((Predicate<String>) pin -> sendPinDisposable == null) // No sending is in progress
                .subscribe(pin -> {
                    // doFinally resets the field whether the request succeeds, fails or is
                    // disposed, which lets the next complete PIN through.
                    sendPinDisposable = interactor.signIn(pin)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnSubscribe(d -> view.showProgress())
                        .doFinally(() -> sendPinDisposable = null)
                        .subscribe(postAuth, (Consumer<Throwable>) error -> {
                            view.hideProgress();
                            // A wrong PIN is cleared and the error is shown with
                            // view::showKeyboard passed along, so the user can type again.
                            if (error instanceof AuthException) {
                                Logger.d("SignInPresenter", error.getMessage());
                                view.clearPin();
                                view.showError(R.string.auth_signin_incorrect_pin,
                                        view::showKeyboard);
                            } else if (error instanceof NetworkException) {
                                view.showError(R.string.error_network);
                            } else {
                                view.showError(R.string.error_api);
                            }
                        });
                })
        );

        disposables.add(interactor.getAttendeeIdStream()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(view::showMessage));

        disposables.add(
            interactor.existingIdMode()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(c -> {
                    // True means the user enters an ID they already have, so registering is
                    // offered; false means an ID was just sent, and the button is hidden.
                    view.setScreenName(c ? "Auth: Enter existing ID" : "Auth: ID sent");
                    view.setRegisterButtonVisible(c);
                })
        );

        disposables.add(
                interactor.resendVisible()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(view::setSendPinButtonVisible)
        );

        disposables.add(
            interactor.forgotPinMode()
                .map(visible -> visible ? R.string.auth_signin_forgot_pin : R.string.auth_signin_register)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(view::setRegisterButtonTitle)
        );

        disposables.add(
            interactor.pinSent()
                    .filter((Predicate<Boolean>) v -> v)
                    .filter((Predicate<Boolean>) p -> resendTimerDisposable == null || resendTimerDisposable.isDisposed())
                    .subscribe(c -> startResendTimer())
        );

        // An attendee picked in the search is sent the ID now, as "Send the ID again" sends it.
        if (interactor.takePinRequest()) {
            requestPin();
        }
    }

    @Override
    public void detachView() {
        view = null;

        // clear() keeps the composite usable, so the next attachView can add new subscriptions to
        // it.
        disposables.clear();

        // The sign-in subscription is not in the composite, and its callbacks use view without a
        // null check, so it is disposed here.
        if (sendPinDisposable != null) {
            sendPinDisposable.dispose();
            sendPinDisposable = null;
        }

        cancelResendTimer();
    }

    @Override
    public void onRegisterClicked() {
        interactor.analytics().trackRegisterClicked();
        router.openRegistration();
    }

    @Override
    public void onSkipClicked() {
        logoutAndGoBack();
    }

    @Override
    public boolean onBackPressed() {
        // Whether back is handled is left to BaseRegistrationPresenter's canGoBack.
        return canGoBack();
    }

    @Override
    public void onResendClicked() {
        interactor.analytics().trackResendPinClicked();
        requestPin();
    }

    /**
     * Asks the server to send the attendee's PIN and shows what it answers.
     */
    private void requestPin() {
        // Added to the composite, so detachView stops it; the null checks cover callbacks that run
        // while no view is attached.
        disposables.add(
            interactor.getPinStatus()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> {
                    if (view != null) {
                        view.showProgress();
                        view.setSendPinButtonEnabled(false);
                    }
                })
                .subscribe((Consumer<PinStatus>) status -> {
                    if (view == null) {
                        return;
                    }

                    view.hideProgress();
                    view.setSendPinButtonEnabled(true);

                    // A reply without a status counts as an API error and starts no countdown.
                    if (status.getStatus() == null) {
                        view.showError(R.string.error_api);
                        return;
                    }

                    // SENT is the only case that starts the countdown; a status outside these four
                    // cases only hides the progress and enables the button again.
                    switch (status.getStatus()) {
                        case SENT:
                            view.clearPin();
                            startResendTimer();
                            break;
                        case PREMODERATION:
                            view.showPendingConfirmationInfo();
                            break;
                        case DECLINED:
                            view.showError(R.string.auth_confirm_status_declined);
                            break;
                        case REMOVED:
                            view.showError(R.string.auth_confirm_status_removed);
                            break;
                    }
                }, (Consumer<Throwable>) error -> {
                    if (view != null) {
                        view.hideProgress();
                        view.setSendPinButtonEnabled(true);
                        if (error instanceof NetworkException) {
                            view.showError(R.string.error_network);
                        } else {
                            view.showError(R.string.error_api);
                        }
                    }
                })
        );
    }

    private void startResendTimer() {
        // Any running countdown is stopped first, so only one timer updates the button at a time.
        cancelResendTimer();

        // Ticks 0, 1, 2 and so on come 3 seconds after start and then every second; takeWhile
        // passes ticks 0 to 29 and completes when tick 30 arrives, about 33 seconds in.
        resendTimerDisposable = io.reactivex.Observable.interval(3L, 1L, TimeUnit.SECONDS)
            .takeWhile((Predicate<Long>) c -> c < 30)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe((Consumer<io.reactivex.disposables.Disposable>) c -> {
                // For the first 3 seconds, before any tick, the button is disabled and shows the
                // sent message.
                if (view != null) {
                    view.setSendPinButtonEnabled(false);
                    view.setSendPinButtonTitle(R.string.auth_signin_message_sent);
                }
            })
            .doOnComplete(() -> {
                // Completion re-enables the button and restores the resend title.
                if (view != null) {
                    view.setSendPinButtonEnabled(true);
                    view.setSendPinButtonTitle(R.string.auth_signin_resend_pin);
                }
            })
            .subscribe(c -> {
                if (view != null) {
                    // Tick 0 shows 30 and tick 29 shows 1, so the shown number counts down to 1
                    // before completion.
                    view.setSendPinButtonTitle(R.string.auth_signin_resend_message_format, 30 - c);
                }
            });
    }

    private void cancelResendTimer() {
        if (resendTimerDisposable != null) {
            resendTimerDisposable.dispose();
            // Setting the field to null lets the pinSent filter and startResendTimer see that no
            // countdown is running.
            resendTimerDisposable = null;
        }
    }
}
