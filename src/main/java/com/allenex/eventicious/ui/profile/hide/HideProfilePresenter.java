/*
 * Presenter for the hide-profile screen. hide() starts the interactor's request once and shows
 * progress on the attached view. On success it records the hide through the interactor's analytics
 * object and starts the auth navigator. On failure it clears the in-flight flag and shows a
 * network or API error. detach drops the view and disposes pending work.
 */
package com.allenex.eventicious.ui.profile.hide;

import com.allenex.eventicious.api.exception.NetworkException;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.openplant1.mercurydevelios.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

final class HideProfilePresenter implements HideProfileContract.Presenter {

  private final HideProfileContract.Interactor model;
  private final HideProfileContract.Router router;
  private final AuthFactory.AuthFactoryListener navigator;

  private HideProfileContract.View view;
  private CompositeDisposable disposables = new CompositeDisposable();
  /**
   * Set while a hide request is running, so repeated taps do not start parallel requests. Reset on
   * error and on detach, but not on success.
   */
  private boolean hiding;

  HideProfilePresenter(HideProfileContract.Interactor model, HideProfileContract.Router router,
                       AuthFactory.AuthFactoryListener navigator) {
    this.model = model;
    this.router = router;
    this.navigator = navigator;
  }

  @Override
  public void attach(HideProfileContract.View view) {
    this.view = view;
  }

  /**
   * Clearing the disposables cancels an unfinished hide request, and resetting hiding lets the
   * next attach start a new one.
   */
  @Override
  public void detach() {
    view = null;
    disposables.clear();
    hiding = false;
  }

  @Override
  public boolean onBackPressed() {
    return router.goBack();
  }

  @Override
  public void hide() {
    if (hiding) {
      return;
    }
    hiding = true;
    if (view != null) {
      view.showProgress();
    }
    // The request subscribes on the IO scheduler and delivers on the main thread, so view calls in
    // both callbacks run on the UI thread.
    disposables.add(model.hide()
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> {
          model.getProfileStorage().trackProfileHidden();
          // Tracked in the same set, so detaching also disposes the navigator's work.
          disposables.add(navigator.start().subscribe());
        }, error -> {
          hiding = false;
          if (view != null) {
            view.hideProgress();
            // A NetworkException gets the network message. Every other error, including an
            // unauthorized error not handled by the interactor, gets the generic API message.
            if (error instanceof NetworkException) {
              view.showError(R.string.error_network);
            } else {
              view.showError(R.string.error_api);
            }
          }
        }));
  }
}
