/*
 * Wraps an alpha fade of a view as an RxJava Completable that completes when the fade ends. Each
 * subscription takes the view's ViewPropertyAnimator, hands the observer a disposable that also
 * acts as the animator's listener, and then starts the fade. The disposable's atomic flag lets
 * only one of "animation ended" or "disposed" take effect. On dispose the listener is always
 * detached.
 */
package com.allenex.eventicious.ui.common.utils;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.MainThreadDisposable;

import java.util.concurrent.atomic.AtomicBoolean;

final class AlphaAnimationCompletable extends Completable {

    private final View view;
    private final float alpha;
    private final int duration;

    AlphaAnimationCompletable(View view, float alpha, int duration) {
        this.view = view;
        this.alpha = alpha;
        this.duration = duration;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        final ViewPropertyAnimator animator = view.animate();
        final AlphaAnimationDisposable disposable = new AlphaAnimationDisposable(animator, observer);
        // The observer gets the disposable before the animation starts, because Rx requires
        // onSubscribe to come before any terminal event.
        observer.onSubscribe(disposable);

        //noinspection MagicNumber
        animator.setListener(disposable)
                .alpha(alpha)
                .setDuration(duration)
                .start();
    }

    /**
     * MainThreadDisposable runs onDispose on the main thread, where the animator may be touched.
     */
    private static final class AlphaAnimationDisposable
            extends MainThreadDisposable
            implements Animator.AnimatorListener {

        private final AtomicBoolean finished = new AtomicBoolean();
        private final ViewPropertyAnimator animator;
        private final CompletableObserver observer;

        private AlphaAnimationDisposable(ViewPropertyAnimator animator, CompletableObserver observer) {
            this.animator = animator;
            this.observer = observer;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The first of end or dispose to flip the flag wins. If dispose came first, or the
            // disposable is already disposed, the observer is not completed.
            if (finished.compareAndSet(false, true) && !isDisposed()) {
                observer.onComplete();
            }
        }

        @Override
        protected void onDispose() {
            // Cancels only an animation that has not ended yet. If the cancel reports an end back
            // through onAnimationEnd, the flag is already set, so no completion is sent.
            if (finished.compareAndSet(false, true)) {
                animator.cancel();
            }
            // view.animate() returns the same animator for a view each time, so the listener is
            // cleared to stop later animations calling this disposable.
            animator.setListener(null);
        }

        @Override
        public void onAnimationStart(Animator animation) {}

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}
    }
}
