/*
 * Implements the Transactions contract by handing Completables to
 * DatabaseTransactions.runTransaction with a fixed store and scheduler; run wraps a single
 * Completable in a one-element list so both paths share the same transaction code.
 */
package com.allenex.eventicious.db;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.requery.reactivex.ReactiveEntityStore;

import java.util.Collections;
import java.util.List;

class BatchWriter implements EventDatabase2.Transactions {

    private final ReactiveEntityStore<Object> store;
    private final Scheduler scheduler;

    BatchWriter(ReactiveEntityStore<Object> store, Scheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }

    @Override
    public Completable run(Completable batch) {
        return DatabaseTransactions
                .runTransaction(store, scheduler, Collections.singletonList(batch));
    }

    @Override
    public Completable runAll(List<Completable> batches) {
        return DatabaseTransactions
                .runTransaction(store, scheduler, batches);
    }

    @Override
    public Scheduler getScheduler() {
        // Returns the same scheduler that runTransaction receives.
        return scheduler;
    }
}
