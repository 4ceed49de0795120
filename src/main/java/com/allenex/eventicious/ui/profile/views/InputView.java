package com.allenex.eventicious.ui.profile.views;

/**
 * A row of the profile editor that takes input. A row focused passively (by the program, not by
 * the user) is not scrolled to.
 */
public interface InputView {

    boolean isPassiveFocused();
}
