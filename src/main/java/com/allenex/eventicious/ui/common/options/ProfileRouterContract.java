package com.allenex.eventicious.ui.common.options;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import java.util.List;

/**
 * The options menu icon as its presenter drives it.
 */
public interface ProfileRouterContract {

    void show();

    void hide();

    void showMenu(@NonNull List<OptionsMenuItem> menuItems);

    void hideMenu();

    void showError(@StringRes int errorMessage);
}
