package com.allenex.eventicious.ui.common.options;

/**
 * An entry of an options menu. The id also orders the entries in the popup.
 */
public interface OptionsMenuItem {

    int getId();

    CharSequence getTitle();
}
