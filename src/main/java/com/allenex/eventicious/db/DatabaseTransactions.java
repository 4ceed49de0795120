/*
 * Wraps requery transactions in RxJava types that run on a given scheduler, and splits collections
 * into batches that are processed one after another. runTransaction blocks on each Completable
 * statement in order inside one transaction, then commits if the subscriber is still there and
 * rolls back if it has gone or a statement fails. runTransactionWithResult does the same for one
 * function and emits its return value. processInBatches cuts the entries with splitIntoBatches,
 * maps each batch through the operation and concatenates the resulting Singles. Every transaction
 * is closed in a finally block, whatever the outcome.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.logging.Logger;

import io.reactivex.Completable;
import io.reactivex.functions.Function;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.requery.RollbackException;
import io.requery.reactivex.ReactiveEntityStore;
import io.requery.Transaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Database transactions helpers.
 */
final class DatabaseTransactions {

    /**
     * Performs transaction.
     *
     * @param dataStore the data store.
     * @param scheduler the database scheduler.
     * @param statements transaction statements.
     * @return rx completable.
     */
    static Completable runTransaction(
        final ReactiveEntityStore<Object> dataStore,
        final Scheduler scheduler,
        final List<Completable> statements) {

        // The body runs only when subscribed, on a scheduler thread, and blocks that thread until
        // all statements finish.
        return Completable.create((CompletableOnSubscribe) emitter -> {
            final Transaction transaction = dataStore.toBlocking().transaction();

            try {
                // An already active transaction is not begun again, but the commit, rollback and
                // close below are still applied to it.
                if (!transaction.active()) {
                    Logger.log("Database", "begin transaction");
                    transaction.begin();
                }

                Logger.log("Database", "execute transaction operations");

                // Once the subscriber disposes, the loop stops and the remaining statements are
                // skipped.
                for (int i = 0; i < statements.size() && !emitter.isDisposed(); i++) {
                    Logger.log("Database", "execute operation %s", i);
                    statements.get(i).blockingAwait();
                }

                // A disposed subscriber gets no completion signal; the work done so far is rolled
                // back instead of committed.
                if (!emitter.isDisposed()) {
                    Logger.log("Database", "commit transaction");
                    transaction.commit();
                    emitter.onComplete();
                } else {
                    Logger.log("Database", "rollback transaction");
                    transaction.rollback();
                }

            } catch (Exception e) {
                Logger.log("Database", "error in transaction", e);
                Logger.log("Database", "rollback transaction");
                transaction.rollback();
                // The error is delivered only to a live subscriber, and the cause is wrapped in a
                // RollbackException.
                if (!emitter.isDisposed()) {
                    emitter.onError(new RollbackException(e));
                }
            } finally {
                Logger.log("Database", "close transaction");
                transaction.close();
            }
        }).subscribeOn(scheduler);
    }

    /**
     * Runs the operation against dataStore inside one transaction on the given scheduler. An
     * exception from the operation or the commit is logged and followed by the rollback call, and
     * is then rethrown.
     */
    static <T, R> Single<T> runTransactionWithResult(
        final ReactiveEntityStore<Object> dataStore,
        final Scheduler scheduler,
        final Function<ReactiveEntityStore<Object>, T> operation) {

        // fromCallable defers the whole transaction until subscription and emits the callable's
        // return value.
        return Single.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                final Transaction transaction = dataStore.toBlocking().transaction();

                try {
                    // Assigned before the commit. If the operation or the commit throws, the
                    // exception is rethrown after the rollback call.
                    T result = null;

                    try {
                        if (!transaction.active()) {
                            Logger.log("Database", "begin transaction");
                            transaction.begin();
                        }

                        Logger.log("Database", "execute transaction operation");

                        result = operation.apply(dataStore);

                        Logger.log("Database", "commit transaction");
                        transaction.commit();

                    } catch (Exception e) {
                        Logger.log("Database", "error in transaction", e);
                        Logger.log("Database", "rollback transaction");
                        transaction.rollback();
                        // The original exception is rethrown unwrapped, so the Single fails with
                        // it rather than with a RollbackException.
                        throw e;
                    }

                    return result;

                } finally {
                    Logger.log("Database", "close transaction");
                    transaction.close();
                }
            }
        }).subscribeOn(scheduler);
    }

    @Deprecated
    static <T, R> Single processInBatchesLegacy(
        final Function<Collection<T>, Single<R>> operation,
        final Collection<T> entries,
        final int overlap,
        final SchemaVersion schemaVersion) {

        // Delegates with the same arguments, only reordered.
        return processInBatches(entries, overlap, schemaVersion, operation);
    }

    static <T, R> Single processInBatches(
        final Collection<T> entries,
        final int overlap,
        final SchemaVersion schemaVersion,
        final Function<Collection<T>, Single<R>> operation) {

        // Empty entries give no batches, so the count is zero.
        return Single.just(entries)
            .map(new Function<Collection<T>, Collection<Collection<T>>>() {
                @Override
                public Collection<Collection<T>> apply(final Collection<T> entries) throws Exception {
                    return splitIntoBatches(entries, overlap, schemaVersion);
                }
            }).flatMap(new Function<Collection<Collection<T>>, SingleSource<?>>() {
                @Override
                public SingleSource apply(final Collection<Collection<T>> batches) throws Exception {
                    final List<Single<R>> singles = new ArrayList<>();

                    for (final Collection<T> batch : batches) {
                        // operation.apply runs for every batch while the list is built, before
                        // anything is subscribed; only the subscription to the returned Singles is
                        // sequential.
                        singles.add(operation.apply(batch));
                    }

                    // concat subscribes to each batch's Single after the previous one succeeds,
                    // and count emits how many values arrived; the first error fails the whole
                    // result.
                    return Single.concat(singles).count();
                }
            });
    }

    /**
     * Splits the collection into consecutive batches whose size is derived from the given limit and overlap.
     */
    private static <T> Collection<Collection<T>> splitIntoBatches(
        final Collection<T> collection,
        final int overlap,
        final SchemaVersion schemaVersion) {

        final Collection<Collection<T>> batches = new ArrayList<>();
        // Copied into a list for index-based slicing.
        final List<T> list = new ArrayList<>(collection);

        int from = 0;

        while (from < list.size()) {
            // Each batch holds getVersion() - 1 - overlap items. For example, version 10 and
            // overlap 2 give 7, so 15 entries split into [0,7), [7,14) and [14,15), with the end
            // clamped to the list size.
            int to = from + schemaVersion.getVersion() - 1 - overlap;
            if (to > list.size()) {
                to = list.size();
            }

            // subList is a view, so it is copied to keep each batch independent of the working
            // list.
            batches.add(new ArrayList<T>(list.subList(from, to)));

            // The next batch starts where this one ended, so batches do not share entries.
            from = to;
        }

        return batches;
    }

    static <T, R extends T> List<T> castList(final List<R> entities) {
        // Returns the same list instance typed as List<T>; no elements are copied.
        return (List<T>) entities;
    }
}
