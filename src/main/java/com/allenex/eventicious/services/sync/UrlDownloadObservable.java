package com.allenex.eventicious.services.sync;

import android.net.Uri;

import com.allenex.eventicious.services.images.AdvertisementResolver;
import com.allenex.eventicious.services.network.AssetFilter;
import com.allenex.eventicious.services.assets.AssetFileProvider;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Okio;

/**
 * Completes without any request when the cache filter already accepts the URL. Otherwise it sends
 * one asynchronous request and completes after the response has been handled. Disposing cancels
 * the call.
 */
public final class UrlDownloadObservable extends Completable {
    private final String url;
    private final AdvertisementResolver client;
    private final AssetFilter cacheFilter;

    private UrlDownloadObservable(String url, AdvertisementResolver client, AssetFileProvider cache) {
        this.url = url;
        this.client = client;

        this.cacheFilter = new AssetFilter(cache);
    }

    @Override
    protected void subscribeActual(final CompletableObserver observer) {
        if (cacheFilter.accepts(Uri.parse(url))) {
            observer.onComplete();

            return;
        }

        final Request request = new Request.Builder().url(url).build();
        final Call call = client.newCall(request);
        final CallObserver callObserver = new CallObserver(call, observer);

        // The observer gets its disposable before the call is enqueued, so it can dispose before
        // any network callback arrives.
        observer.onSubscribe(callObserver);

        call.enqueue(callObserver);
    }

    /**
     * Bridges the call's callbacks to one observer. dispose is volatile because dispose() and the
     * network callback can run on different threads. calledBack records that onComplete was
     * delivered, so a later throwable is never sent to the observer as well.
     */
    private static final class CallObserver implements Disposable, Callback {
        private final Call call;
        private final CompletableObserver observer;
        private volatile boolean dispose;
        private boolean calledBack = false;

        private CallObserver(Call call, CompletableObserver observer) {
            this.call = call;
            this.observer = observer;
        }

        @Override
        public void onResponse(Call call, Response response) {
            if (dispose) {
                return;
            }

            try {
                final ResponseBody body = response.body();

                //Force the response greedy consuming
                if (body != null) {
                    Okio.buffer(body.source()).readAll(Okio.blackhole());
                }

                // Checked again because disposal can happen while the body is being consumed.
                if (!dispose) {
                    calledBack = true;
                    observer.onComplete();
                }
            } catch (final Throwable t) {
                // The observer has already completed, so the throwable goes to the global
                // RxJavaPlugins handler.
                if (calledBack) {
                    RxJavaPlugins.onError(t);
                } else if (!dispose) {
                    try {
                        observer.onError(t);
                    } catch (Throwable inner) {
                        Exceptions.throwIfFatal(inner);
                        RxJavaPlugins.onError(new CompositeException(t, inner));
                    }
                }
            }
        }

        @Override
        public void onFailure(Call call, IOException exception) {
            if (call.isCanceled()) {
                return;
            }

            try {
                observer.onError(exception);
            } catch (Throwable inner) {
                Exceptions.throwIfFatal(inner);
                RxJavaPlugins.onError(new CompositeException(exception, inner));
            }
        }

        @Override
        public void dispose() {
            // The flag is set first so a response callback that races with disposal drops its
            // result.
            dispose = true;

            call.cancel();
        }

        @Override
        public boolean isDisposed() {
            return dispose;
        }
    }

    public static Completable create(String url, AdvertisementResolver client, AssetFileProvider cache) {
        return new UrlDownloadObservable(url, client, cache);
    }
}
