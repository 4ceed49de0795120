package com.allenex.eventicious.ui.registration.signup.confirmation;

import io.reactivex.b.g;

/**
 * Stores each received item as the model's email. Items must be Strings or the cast throws.
 */
final class EmailConsumer implements g {

    private final RegConfirmationContract.RegConfirmationModel model;

    private EmailConsumer(final RegConfirmationContract.RegConfirmationModel model) {
        this.model = model;
    }

    static g create(final RegConfirmationContract.RegConfirmationModel model) {
        return new EmailConsumer(model);
    }

    @Override
    public void b(final Object item) {
        model.setEmail((String) item);
    }
}
