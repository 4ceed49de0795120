/*
 * Drives the sign-up name form: on attach it prefills the last name, then combines both trimmed
 * text streams into a Name that enables the continue button and is kept for onContinue; detach
 * drops the subscription.
 */
package com.allenex.eventicious.ui.registration.signup.name;

import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationPresenter;
import com.allenex.eventicious.ui.registration.signup.Name;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

final class RegSignUpNamePresenter extends BaseRegistrationPresenter implements RegSignUpNameContract.Presenter {

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private final RegSignUpNameContract.LastNameSource source;
    private final RegSignUpNameContract.Router router;
    /**
     * Latest combined name; stays null until both text streams have emitted at least once, and
     * onContinue does nothing until then.
     */
    private Name name;

    RegSignUpNamePresenter(RegSignUpNameContract.LastNameSource source, RegSignUpNameContract.Router router) {
        super(source, router);
        this.source = source;
        this.router = router;
    }

    @Override
    public void attach(final RegSignUpNameContract.View2 view) {
        view.setInitialLastName(source.getInitialLastName());

        // combineLatest re-emits whenever either field changes, pairing the new value with the
        // other field's last value.
        disposables.add(Observable.combineLatest(
                view.firstName().map(String::trim),
                view.lastName().map(String::trim),
                Name::new)
                .doOnNext((Consumer<Name>) name -> view.setCanContinue(!name.isIncomplete()))
                .subscribe(v -> name = v));
    }

    @Override
    public void detach() {
        // clear, unlike dispose, leaves the container usable, so a later attach can subscribe
        // again.
        disposables.clear();
    }

    @Override
    public void onContinue() {
        if (name != null) {
            router.navigateToConfirmation(name);
        }
    }

}
