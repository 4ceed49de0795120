package com.allenex.eventicious.services;

import com.allenex.eventicious.logging.Logger;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;

import java.io.IOException;

/**
 * RxJava's global error handler. Errors that no subscriber could take, such as a request failing
 * after its screen was closed, are logged instead of ending the process.
 */
public final class RxErrorHandler implements Consumer<Throwable> {
    @Override
    public void accept(final Throwable error) {
        final Throwable cause = error instanceof UndeliverableException && error.getCause() != null
                ? error.getCause()
                : error;

        // Network failures and interrupts of disposed work are expected; anything else is a bug.
        if (cause instanceof IOException || cause instanceof InterruptedException) {
            Logger.warn("RxErrorHandler", cause);
        } else {
            Logger.error("RxErrorHandler", cause);
        }
    }
}
