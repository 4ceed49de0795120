/*
 * An Rx Consumer that shows or hides the resend-PIN button from each emitted Boolean. The value is
 * unboxed for setSendPinButtonVisible, which turns false into GONE rather than INVISIBLE.
 */
package com.allenex.eventicious.ui.registration.signin;

import android.support.annotation.NonNull;

import io.reactivex.functions.Consumer;

final class ResendVisibilityConsumer implements Consumer<Boolean>
{
    static Consumer<Boolean> create(@NonNull final SignInContract.View view)
    {
        return new ResendVisibilityConsumer(view);
    }

    private final SignInContract.View view;

    private ResendVisibilityConsumer(@NonNull final SignInContract.View view)
    {
        this.view = view;
    }

    @Override
    public void accept(final Boolean resendButtonVisible)
    {
        view.setSendPinButtonVisible(resendButtonVisible);
    }
}
