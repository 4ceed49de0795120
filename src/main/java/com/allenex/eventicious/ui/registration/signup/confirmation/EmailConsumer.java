/*
 * Adapts the confirmation model's email setter to an RxJava Consumer: each accepted item is cast
 * to String and stored through setEmail, so a non-String item fails with a ClassCastException.
 */
package com.allenex.eventicious.ui.registration.signup.confirmation;

import io.reactivex.functions.Consumer;

final class EmailConsumer implements Consumer {

    private final RegConfirmationContract.RegConfirmationModel model;

    private EmailConsumer(final RegConfirmationContract.RegConfirmationModel model) {
        this.model = model;
    }

    static Consumer create(final RegConfirmationContract.RegConfirmationModel model) {
        return new EmailConsumer(model);
    }

    @Override
    public void accept(final Object item) {
        model.setEmail((String) item);
    }
}
