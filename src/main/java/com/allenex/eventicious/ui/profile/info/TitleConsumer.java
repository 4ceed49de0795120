/*
 * RxJava consumer that passes each emitted title to the screen it was created with.
 */
package com.allenex.eventicious.ui.profile.info;

import io.reactivex.functions.Consumer;

final class TitleConsumer implements Consumer {

  private final PersonalInfoContract.PersonalInfoScreen view;

  private TitleConsumer(PersonalInfoContract.PersonalInfoScreen view) {
    this.view = view;
  }

  static Consumer create(PersonalInfoContract.PersonalInfoScreen view) {
    return new TitleConsumer(view);
  }

  @Override
  public void accept(Object o) {
    // Each item must be a String or null; any other type throws ClassCastException.
    view.setTitle((String) o);
  }
}
