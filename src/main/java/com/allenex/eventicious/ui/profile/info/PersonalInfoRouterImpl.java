/*
 * Screen navigation for the personal-info screen through the Flow history found from the context.
 * Continue replaces this screen with the welcome screen. The toolbar action makes the menu the
 * root. Back is left to Flow.
 */
package com.allenex.eventicious.ui.profile.info;

import android.content.Context;

import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.registration.welcome.WelcomeKey;

import flow.Direction;
import flow.Flow;

final class PersonalInfoRouterImpl implements PersonalInfoContract.PersonalInfoRouter {

  private final Context context;

  PersonalInfoRouterImpl(Context context) {
    this.context = context;
  }

  @Override
  public void openWelcome() {
    // replaceTop swaps this screen out instead of pushing, so back from the welcome screen does
    // not come back here.
    Flow.get(context).replaceTop(new WelcomeKey(), Direction.FORWARD);
  }

  @Override
  public void openMenu() {
    MenuKey.setAsRoot(Flow.get(context));
  }

  @Override
  public boolean goBack() {
    // Returns Flow's result; false means there was no earlier screen to go back to.
    return Flow.get(context).goBack();
  }
}
