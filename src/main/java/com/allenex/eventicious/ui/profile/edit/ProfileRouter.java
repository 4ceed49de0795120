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

    /**
     * The Flow is looked up once from the given context.
     */
    ProfileRouter(Context context) {
        flow = Flow.a(context);
    }

    @Override
    public void openCountrySelector() {
        // The value taken from the flow must be Parcelable, or this cast throws
        // ClassCastException.
        flow.a(new CountrySelectorKey((Parcelable) flow.a().d(), 0));
    }

    @Override
    public void closeEditor() {
        // Does nothing unless the count read from the flow exceeds 1 and the key read from it is
        // an EditProfileKey, so a call made from another screen is ignored.
        if (flow.a().c() <= 1) {
            return;
        }

        if (!(flow.a().d() instanceof EditProfileKey)) {
            return;
        }

        flow.a(flow.a().f().a(1).d(), Direction.BACKWARD);
    }

    @Override
    public void openNotificationsSettings(String title, String message) {
        flow.a(new NotificationsSettingsKey(title, message));
    }

    @Override
    public void openHideProfile() {
        flow.a(new HideProfileKey());
    }

    @Override
    public void openMenu() {
        // The direction is given explicitly as FORWARD.
        flow.a(new MenuKey(), Direction.FORWARD);
    }

    @Override
    public boolean goBack() {
        // The Flow's result is returned so a back press that Flow does not handle can fall
        // through.
        return flow.b();
    }
}
