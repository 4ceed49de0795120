/*
 * Adapts an AtomicReference to a Callable that reads the reference's value on each call, not at
 * creation, so a Maybe.fromCallable built on it completes empty while the value is null.
 */
package com.allenex.eventicious.ui.registration.signup.confirmation;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

final class AtomicReferenceCallable implements Callable {

    private final AtomicReference reference;

    private AtomicReferenceCallable(final AtomicReference reference) {
        this.reference = reference;
    }

    static Callable create(final AtomicReference reference) {
        return new AtomicReferenceCallable(reference);
    }

    @Override
    public Object call() {
        return reference.get();
    }
}
