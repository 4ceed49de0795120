/*
 * A Runnable that calls the sign-in view's showKeyboard when run, so it fits the action parameter
 * of showError(int, Runnable), whose OK button runs it.
 */
package com.allenex.eventicious.ui.registration.signin;

import android.support.annotation.NonNull;

final class KeyboardShowAction implements Runnable
{
    static Runnable create(@NonNull final SignInContract.View view)
    {
        return new KeyboardShowAction(view);
    }

    private final SignInContract.View view;

    private KeyboardShowAction(@NonNull final SignInContract.View view)
    {
        this.view = view;
    }

    @Override
    public void run()
    {
        view.showKeyboard();
    }
}
