package com.allenex.eventicious.ui.registration.signup.name;

import com.allenex.eventicious.ui.registration.mvp.BaseRegistrationPresenter;
import com.allenex.eventicious.ui.registration.signup.Name;

import io.reactivex.b.g;
import io.reactivex.l;

final class RegSignUpNamePresenter extends BaseRegistrationPresenter implements RegSignUpNameContract.Presenter {

    private final io.reactivex.disposables.a disposables = new io.reactivex.disposables.a();
    private final RegSignUpNameContract.LastNameSource source;
    private final RegSignUpNameContract.Router router;
    /**
     * Latest Name built from both fields. It is null until the first one arrives and is kept after
     * detach.
     */
    private Name name;

    RegSignUpNamePresenter(RegSignUpNameContract.LastNameSource source, RegSignUpNameContract.Router router) {
        super(source, router);
        this.source = source;
        this.router = router;
    }

    @Override
    public void attach(final RegSignUpNameContract.View2 view) {
        // Prefill happens before subscribing. setInitialLastName leaves a non-empty field
        // untouched.
        view.setInitialLastName(source.getInitialLastName());

        // Both field values are trimmed before Name is built, and the button follows
        // Name.isIncomplete for every new Name.
        disposables.a(l.a(
                view.firstName().g(String::trim),
                view.lastName().g(String::trim),
                Name::new)
                .c((g<Name>) name -> view.setCanContinue(!name.isIncomplete()))
                .e(v -> name = v));
    }

    @Override
    public void detach() {
        disposables.a();
    }

    @Override
    public void onContinue() {
        // A tap before any Name exists is ignored. Completeness is not rechecked here; the button
        // state and the Done-key check gate this call.
        if (name != null) {
            router.navigateToConfirmation(name);
        }
    }

}
