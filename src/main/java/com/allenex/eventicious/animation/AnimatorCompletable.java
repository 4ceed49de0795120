/*
 * Subscribing builds an AnimatorDisposable that owns the end listener, hands it to the observer,
 * then attaches the listener and starts the animator. The listener and onDispose share the
 * disposed flag of MainThreadDisposable, which decides whether an end of the animation turns into
 * onComplete. onDispose runs on the main thread.
 */
package com.allenex.eventicious.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.MainThreadDisposable;

/**
 * Completable that starts an animator on subscription and completes when it ends. Disposing
 * cancels the animator, and no completion follows.
 */
public final class AnimatorCompletable extends Completable {

    private final Animator animator;

    public AnimatorCompletable(Animator animator) {
        this.animator = animator;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        // The disposable is created before the listener is attached, because the listener lives
        // inside it and reads its isDisposed state.
        final AnimatorDisposable disposable = new AnimatorDisposable(animator, observer);
        observer.onSubscribe(disposable);
        animator.addListener(disposable.listener);
        animator.start();
    }

    private static final class AnimatorDisposable extends MainThreadDisposable {
        private final Animator animator;
        private final Animator.AnimatorListener listener;

        private AnimatorDisposable(Animator animator, CompletableObserver observer) {
            this.animator = animator;
            this.listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Detaching on the end means a later start of the same animator does not
                    // complete this observer a second time.
                    animation.removeListener(this);
                    // Guards completion for any end callback that arrives after disposal.
                    if (!isDisposed()) {
                        observer.onComplete();
                    }
                }
            };
        }

        @Override
        protected void onDispose() {
            // Removed first, so the end callback that cancel fires reaches nobody.
            animator.removeListener(listener);
            animator.cancel();
        }
    }
}
