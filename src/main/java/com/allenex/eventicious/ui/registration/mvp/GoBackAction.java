/*
 * RxJava Action that calls the navigator's goBack when run. The presenter uses it as the
 * completion callback after logout.
 */
package com.allenex.eventicious.ui.registration.mvp;

final class GoBackAction implements io.reactivex.functions.Action {
    private final RegistrationContract.RegistrationNavigator navigator;

    private GoBackAction(RegistrationContract.RegistrationNavigator navigator) {
        this.navigator = navigator;
    }

    static io.reactivex.functions.Action create(RegistrationContract.RegistrationNavigator navigator) {
        return new GoBackAction(navigator);
    }

    @Override
    public void run() {
        navigator.goBack();
    }
}
