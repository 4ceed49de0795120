/*
 * An Rx Consumer that passes each emitted string to the view's showMessage. That method hides both
 * message rows when the string is null or empty.
 */
package com.allenex.eventicious.ui.registration.signin;

import android.support.annotation.NonNull;

import io.reactivex.functions.Consumer;

final class MessageConsumer implements Consumer<String>
{
    static Consumer<String> create(@NonNull final SignInContract.View view)
    {
        return new MessageConsumer(view);
    }

    private final SignInContract.View view;

    private MessageConsumer(@NonNull final SignInContract.View view)
    {
        this.view = view;
    }

    @Override
    public void accept(final String html)
    {
        view.showMessage(html);
    }
}
