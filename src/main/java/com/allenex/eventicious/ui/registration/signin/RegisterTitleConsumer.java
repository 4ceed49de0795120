/*
 * An Rx Consumer that sets the register button's text from each emitted string-resource id. The
 * Integer is unboxed into setRegisterButtonTitle(int), and create exposes it only as a Consumer.
 */
package com.allenex.eventicious.ui.registration.signin;

import android.support.annotation.NonNull;

import io.reactivex.functions.Consumer;

final class RegisterTitleConsumer implements Consumer<Integer>
{
    static Consumer<Integer> create(@NonNull final SignInContract.View view)
    {
        return new RegisterTitleConsumer(view);
    }

    private final SignInContract.View view;

    private RegisterTitleConsumer(@NonNull final SignInContract.View view)
    {
        this.view = view;
    }

    @Override
    public void accept(final Integer titleId)
    {
        view.setRegisterButtonTitle(titleId);
    }
}
