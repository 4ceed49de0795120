package com.allenex.eventicious.ui.profile.hide;

import com.allenex.eventicious.services.analytics.Analytics;

import io.reactivex.Completable;

/**
 * Contract between the hide-profile view, presenter, router and interactor.
 */
interface HideProfileContract {

  interface View {

    void showError(int textId);

    void showProgress();

    void hideProgress();
  }

  interface Presenter {

    void attach(View view);

    void detach();

    boolean onBackPressed();

    void hide();
  }

  interface Router {

    boolean goBack();
  }

  interface Interactor {

    /**
     * Hides the profile and signs the user out of the current event.
     */
    Completable hide();

    Analytics getProfileStorage();
  }
}
