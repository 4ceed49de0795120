/*
 * Navigation for the profile editor on the Flow backstack taken from the given context. The open
 * methods push a new key, openMenu replaces the history, and goBack delegates to Flow and returns
 * its result.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.content.Context;
import android.os.Parcelable;

import com.allenex.eventicious.ui.country.CountrySelectorKey;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.profile.edit.EditProfileContract.ProfileRouterContract;
import com.allenex.eventicious.ui.profile.hide.HideProfileKey;
import com.allenex.eventicious.ui.profile.notifications.NotificationsSettingsKey;

import flow.Direction;
import flow.Flow;

final class ProfileRouter
        implements ProfileRouterContract {

    private final Flow flow;

    ProfileRouter(Context context) {
        flow = Flow.get(context);
    }

    @Override
    public void openCountrySelector() {
        // The selector key receives the current top history key, which must therefore be
        // Parcelable for the cast to succeed.
        flow.set(new CountrySelectorKey((Parcelable) flow.getHistory().top(), 0));
    }

    @Override
    public void closeEditor() {
        // Does nothing when the history holds one entry or none, so the last screen is never
        // popped.
        if (flow.getHistory().size() <= 1) {
            return;
        }

        // Pops only when the editor itself is on top, so a late save completion pops nothing if
        // another screen has been pushed over it.
        if (!(flow.getHistory().top() instanceof EditProfileKey)) {
            return;
        }

        flow.setHistory(flow.getHistory().buildUpon().pop(1).build(), Direction.BACKWARD);
    }

    @Override
    public void openNotificationsSettings(String title, String message) {
        flow.set(new NotificationsSettingsKey(title, message));
    }

    @Override
    public void openHideProfile() {
        flow.set(new HideProfileKey());
    }

    @Override
    public void openMenu() {
        // Replaces the history with the menu key, so back from the menu does not return to the
        // editor.
        flow.replaceHistory(new MenuKey(), Direction.FORWARD);
    }

    @Override
    public boolean goBack() {
        return flow.goBack();
    }
}
