/*
 * Presenter for the personal-info screen. attach sets control visibility from the mode and
 * subscribes to the title. onViewAppeared subscribes to the info text, which is pushed to the view
 * while one is attached. The two subscription sets are cleared separately, by detach and by
 * onViewDisappeared. Button and back actions go to the router.
 */
package com.allenex.eventicious.ui.profile.info;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

final class PersonalInfoPresenterImpl implements PersonalInfoContract.PersonalInfoPresenter {

  private final PersonalInfoContract.PersonalInfoDataSource model;
  private final PersonalInfoContract.PersonalInfoRouter router;

  private PersonalInfoContract.PersonalInfoScreen view;
  /**
   * Lives from attach to detach and holds the title subscription.
   */
  private CompositeDisposable viewDisposables = new CompositeDisposable();
  /**
   * Lives between onViewAppeared and onViewDisappeared and holds the info subscription, so content
   * loads only while the screen is showing.
   */
  private CompositeDisposable contentDisposables = new CompositeDisposable();

  PersonalInfoPresenterImpl(PersonalInfoContract.PersonalInfoDataSource model,
                            PersonalInfoContract.PersonalInfoRouter router) {
    this.model = model;
    this.router = router;
  }

  @Override
  public void attach(PersonalInfoContract.PersonalInfoScreen screen) {
    this.view = screen;

    // Mode 0 shows the continue button, mode 1 shows the toolbar instead
    switch (model.getMode()) {
      case 0:
        screen.setContinueButtonVisible(true);
        screen.setToolbarVisible(false);
        break;

      case 1:
        screen.setContinueButtonVisible(false);
        screen.setToolbarVisible(true);
        break;
    }

    // TitleConsumer holds this screen reference directly. After detach the screen gets no more
    // titles only because viewDisposables is cleared.
    viewDisposables.add(model.getTitle()
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(TitleConsumer.create(view)));
  }

  @Override
  public void detach() {
    view = null;
    viewDisposables.clear();
  }

  @Override
  public void onViewAppeared() {
    // No subscribeOn is set, so upstream work runs on the thread that emits. The null check covers
    // values arriving after detach when onViewDisappeared has not run yet.
    contentDisposables.add(model
        .getInfo()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(s -> {
          if (view != null) {
            view.setInfo(s);
          }
        })
    );
  }

  @Override
  public void onViewDisappeared() {
    contentDisposables.clear();
  }

  @Override
  public void onContinueClicked() {
    router.openWelcome();
  }

  @Override
  public void onNavigateBackClicked() {
    router.openMenu();
  }

  @Override
  public boolean onBackPressed() {
    return router.goBack();
  }
}
