package com.allenex.eventicious.utils.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 * Emits the height of the soft keyboard over a window: the part of the window's decor view that
 * its visible frame leaves out at the bottom. It emits on each layout of the view it watches, only
 * when the height has changed, starting with the first layout.
 */
public final class KeyboardHeightObservable extends Observable<Integer> {
    private final View view;
    private final Window window;

    private KeyboardHeightObservable(View view, Window window) {
        this.view = view;
        this.window = window;
    }

    public static Observable<Integer> create(View view, Window window) {
        return new KeyboardHeightObservable(view, window);
    }

    @Override
    protected void subscribeActual(Observer<? super Integer> observer) {
        final Listener listener = new Listener(view, window, observer);
        observer.onSubscribe(listener);
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        if (listener.isDisposed()) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    private static final class Listener extends MainThreadDisposable
            implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View view;
        private final Window window;
        private final Observer<? super Integer> observer;
        private final Rect frame = new Rect();
        private int lastHeight = -1;

        Listener(View view, Window window, Observer<? super Integer> observer) {
            this.view = view;
            this.window = window;
            this.observer = observer;
        }

        @Override
        public void onGlobalLayout() {
            final View decorView = window.getDecorView();
            decorView.getWindowVisibleDisplayFrame(frame);
            // Nothing covers the window when the visible frame reaches its bottom.
            final int height = Math.max(0, decorView.getHeight() - frame.bottom);
            if (height != lastHeight && !isDisposed()) {
                lastHeight = height;
                observer.onNext(height);
            }
        }

        @Override
        protected void onDispose() {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
