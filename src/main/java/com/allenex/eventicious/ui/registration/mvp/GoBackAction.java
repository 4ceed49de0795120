package com.allenex.eventicious.ui.registration.mvp;

/**
 * Holds only the navigator and goes back through it, with no other state.
 */
final class GoBackAction implements io.reactivex.b.a {
    private final RegistrationContract.RegistrationNavigator navigator;

    private GoBackAction(RegistrationContract.RegistrationNavigator navigator) {
        this.navigator = navigator;
    }

    static io.reactivex.b.a create(RegistrationContract.RegistrationNavigator navigator) {
        return new GoBackAction(navigator);
    }

    @Override
    public void a() {
        navigator.goBack();
    }
}
