package com.allenex.eventicious.ui.common.options;

import android.support.annotation.NonNull;

/**
 * The presenter of an options menu icon.
 */
public interface EditProfilePresenterContract {

    void attach(@NonNull ProfileRouterContract view);

    void detach();

    void openMenu();

    void onMenuItemSelected(@NonNull OptionsMenuItem menuItem);
}
