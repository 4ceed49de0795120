/*
 * Binds an AuthToolbarContract.Model to a toolbar view: on attach it pushes the up and exit states
 * once, then follows the event's menu color on the main thread until detach.
 */
package com.allenex.eventicious.ui.auth;

import com.allenex.eventicious.logging.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class AuthToolbarPresenter implements AuthToolbarContract.Presenter {
    private static final String TAG = "AuthToolbarPresenter";

    private final AuthToolbarContract.Model model;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public AuthToolbarPresenter(AuthToolbarContract.Model model) {
        this.model = model;
    }

    @Override
    public void attachView(AuthToolbarContract.View view) {
        view.setUpShown(model.isUpShown());
        view.setExitShown(model.isExitShown());

        // A failing color stream is logged rather than thrown, and the toolbar keeps whatever
        // color it already had.
        disposables.add(model.observeColor()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::setColor, error -> Logger.error(TAG, error)));
    }

    @Override
    public void detachView() {
        // clear, unlike dispose, leaves the container usable, so a later attachView can subscribe
        // again.
        disposables.clear();
    }
}
