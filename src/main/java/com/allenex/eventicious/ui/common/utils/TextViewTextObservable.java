/*
 * Emits a TextView's text as strings. Each subscriber gets its own text watcher and receives the
 * current text at once. After that it receives the full text after every change until it disposes,
 * which removes its watcher. The stream never completes.
 */
package com.allenex.eventicious.ui.common.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

public final class TextViewTextObservable extends Observable<String> {
    private final TextView textView;

    public TextViewTextObservable(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void subscribeActual(Observer<? super String> observer) {
        addWatcher(observer);
        // Sent after the watcher is added, so no change is missed. A TextView with no editable
        // text gets no initial value.
        final Editable editable = textView.getEditableText();
        if (editable != null) {
            observer.onNext(editable.toString());
        }
    }

    private void addWatcher(Observer<? super String> observer) {
        TextWatcherDisposable watcher = new TextWatcherDisposable(textView, observer);
        // onSubscribe runs before the watcher is registered, so if an observer disposes there, the
        // watcher is removed right after being added.
        observer.onSubscribe(watcher);
        textView.addTextChangedListener(watcher);
        if (watcher.isDisposed()) {
            textView.removeTextChangedListener(watcher);
        }
    }

    private static final class TextWatcherDisposable extends MainThreadDisposable implements TextWatcher {

        private final TextView textView;
        private final Observer<? super String> observer;

        TextWatcherDisposable(TextView textView, Observer<? super String> observer) {
            this.textView = textView;
            this.observer = observer;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            observer.onNext(editable.toString());
        }

        @Override
        protected void onDispose() {
            // MainThreadDisposable runs this on the main thread, even when disposal happens on
            // another thread.
            textView.removeTextChangedListener(this);
        }
    }
}
