/*
 * Drives the photo screen. attach shows the placeholder string as the view's title and starts a
 * load unless an earlier load has already produced a path. loadPhoto resets the error and progress
 * state, cancels any running fetch and subscribes again, recording each emitted path in photoRelay
 * and passing it to the view. The view then reports back through onImageLoaded or onLoadFailed,
 * which switch the progress and error display.
 */
package com.allenex.eventicious.ui.photo;

import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.photo.PhotoContract.PhotoDataSource;
import com.allenex.eventicious.ui.photo.PhotoContract.PhotoPresenterContract;
import com.allenex.eventicious.ui.photo.PhotoContract.PhotoViewContract;

import io.reactivex.functions.Consumer;

/**
 * Обеспечивает взаимодействие с View на экране просмотра фото
 */
public final class PhotoPresenter implements PhotoPresenterContract {
    private final PhotoDataSource source;
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Remembers the last fetched path. Its hasValue check is what stops attach from fetching again
     * after a successful emission.
     */
    private final com.jakewharton.rxrelay2.BehaviorRelay<String> photoRelay = com.jakewharton.rxrelay2.BehaviorRelay.create();

    private PhotoViewContract view;
    private io.reactivex.disposables.Disposable photoSubscription;

    public PhotoPresenter(PhotoDataSource source) {
        this.source = source;
    }

    @Override
    public void attach(PhotoViewContract view) {
        this.view = view;
        disposables.add(source.getPlaceholder()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<String>) view::setTitle));

        if (!photoRelay.hasValue()) {
            loadPhoto();
        }
    }

    @Override
    public void detach() {
        disposables.clear();
        if (photoSubscription != null) {
            photoSubscription.dispose();
        }
    }

    @Override
    public void loadPhoto() {
        if (view != null) {
            view.hideError();
            view.showProgress();
        }

        // Disposing first means a retry from the error placeholder never leaves two fetches
        // delivering to the view.
        if (photoSubscription != null) {
            photoSubscription.dispose();
        }
        // Fetch errors reach onLoadFailed on the main thread, the same handler the view calls for
        // image decode errors.
        photoSubscription = source.fetchPhoto()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext((Consumer) photoRelay)
                .subscribe((Consumer<String>) s -> view.setPhoto(s), (Consumer<Throwable>) this::onLoadFailed);
    }

    @Override
    public void onImageLoaded() {
        if (view != null) {
            view.hideError();
            view.hideProgress();
        }
    }

    @Override
    public void onLoadFailed(Throwable e) {
        Logger.error("PhotoPresenter", "Unable to load photo", e);
        if (view != null) {
            view.hideProgress();
            view.showError();
        }
    }
}
