package com.allenex.eventicious.rx;

import io.reactivex.Scheduler;

/**
 * A scheduler that hands its work to another one, so that a class can keep its scheduler as a
 * field of its own.
 */
public final class RxJavaBridge extends Scheduler {
    private final Scheduler scheduler;

    public RxJavaBridge(final Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Worker createWorker() {
        return scheduler.createWorker();
    }
}
