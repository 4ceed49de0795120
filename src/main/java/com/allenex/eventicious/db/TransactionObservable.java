/*
 * Turns requery transaction callbacks into an Observable that emits the set of entity types
 * touched by each committed transaction. Listeners is a concurrent queue that is itself a
 * TransactionListener, forwarding every callback to each queued listener in order. Each
 * subscription adds its own listener, whose afterCommit passes the types to the subscriber, and
 * disposing removes it. The stream only calls onNext; it never completes or errors by itself.
 */
package com.allenex.eventicious.db;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.requery.TransactionIsolation;
import io.requery.TransactionListener;
import io.requery.meta.Type;

import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class TransactionObservable extends Observable<Set<Type<?>>> {

    final Listeners listeners;

    private TransactionObservable(Listeners listeners) {
        this.listeners = listeners;
    }

    static Observable<Set<Type<?>>> create(Listeners listeners) {
        return new Subscription(listeners);
    }

    private abstract static class DisposableListener
            implements Disposable, TransactionListener {

        private final AtomicBoolean disposed = new AtomicBoolean();
        private final Listeners listeners;

        DisposableListener(Listeners listeners) {
            this.listeners = listeners;
        }

        @Override
        public void dispose() {
            // compareAndSet lets only the first dispose remove the listener, even when several
            // threads dispose at once.
            if (disposed.compareAndSet(false, true)) {
                listeners.remove(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed.get();
        }

        /**
         * Every callback is a no-op by default, so a subclass overrides only the ones it needs.
         */
        @Override
        public void beforeBegin(TransactionIsolation isolation) {

        }

        @Override
        public void afterCommit(Set<Type<?>> types) {

        }

        @Override
        public void afterBegin(TransactionIsolation isolation) {

        }

        @Override
        public void beforeCommit(Set<Type<?>> types) {

        }

        @Override
        public void beforeRollback(Set<Type<?>> types) {

        }

        @Override
        public void afterRollback(Set<Type<?>> types) {

        }
    }

    /**
     * The concurrent queue lets subscribers join or leave while a callback loop is iterating,
     * without a ConcurrentModificationException.
     */
    static class Listeners extends ConcurrentLinkedQueue<TransactionListener> implements TransactionListener {

        @Override
        public void beforeBegin(TransactionIsolation isolation) {
            for( TransactionListener listener : this ) {
                listener.beforeBegin(isolation);
            }
        }

        @Override
        public void afterBegin(TransactionIsolation isolation) {
            for( TransactionListener listener : this ) {
                listener.afterBegin(isolation);
            }
        }

        @Override
        public void beforeCommit(Set<Type<?>> types) {
            for( TransactionListener listener : this ) {
                listener.beforeCommit(types);
            }
        }

        @Override
        public void afterCommit(Set<Type<?>> types) {
            for( TransactionListener listener : this ) {
                listener.afterCommit(types);
            }
        }

        @Override
        public void beforeRollback(Set<Type<?>> types) {
            for( TransactionListener listener : this ) {
                listener.beforeRollback(types);
            }
        }

        @Override
        public void afterRollback(Set<Type<?>> types) {
            for( TransactionListener listener : this ) {
                listener.afterRollback(types);
            }
        }
    }

    private static final class Subscription extends TransactionObservable {

        private Subscription(TransactionObservable.Listeners listeners) {
            super(listeners);
        }

        @Override
        protected void subscribeActual(Observer<? super Set<Type<?>>> observer) {
            // Each subscriber gets its own listener, so disposing one leaves the others
            // registered.
            final DisposableListener listener = new DisposableListener(listeners) {
                @Override
                public void afterCommit(Set<Type<?>> types) {
                    observer.onNext(types);
                }
            };
            // onSubscribe runs before the add so the observer can dispose at once; such a dispose
            // finds nothing to remove yet, so the check after the add takes the listener out
            // again.
            observer.onSubscribe(listener);
            listeners.add(listener);
            if (listener.isDisposed()) {
                listeners.remove(listener);
            }
        }
    }
}
