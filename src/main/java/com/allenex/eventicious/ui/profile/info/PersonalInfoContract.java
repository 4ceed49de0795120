/*
 * Contracts for the personal-info screen: router, presenter, screen and data source. The key wires
 * their implementations together. The data source's mode decides whether the screen shows a
 * continue button or a toolbar.
 */
package com.allenex.eventicious.ui.profile.info;

interface PersonalInfoContract {

  interface PersonalInfoRouter {
    void openWelcome();

    void openMenu();

    boolean goBack();
  }

  interface PersonalInfoPresenter {
    void detach();

    void attach(PersonalInfoScreen screen);

    void onViewAppeared();

    void onViewDisappeared();

    void onContinueClicked();

    void onNavigateBackClicked();

    boolean onBackPressed();
  }

  interface PersonalInfoScreen {
    void setContinueButtonVisible(boolean visible);

    void setInfo(String info);

    void setTitle(String title);

    void setToolbarVisible(boolean visible);
  }

  interface PersonalInfoDataSource {
    io.reactivex.Observable<String> getTitle();

    io.reactivex.Observable<String> getInfo();

    /**
     * The presenter handles only 0 and 1; any other value leaves both controls' visibility
     * unchanged.
     */
    int getMode();
  }
}
