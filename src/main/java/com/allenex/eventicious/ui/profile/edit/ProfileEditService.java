package com.allenex.eventicious.ui.profile.edit;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.allenex.eventicious.ui.common.navigation.Stateful;
import com.allenex.eventicious.ui.profile.edit.data.ProfileChanges;

import flow.Services;
import flow.ServicesFactory;

/**
 * Binds the unsaved changes of the profile editor to its EditProfileKey, so that they outlive the
 * editor's view while a screen opened from it (the country selector) is shown, and keeps them
 * across the recreation of the activity.
 */
public final class ProfileEditService extends ServicesFactory implements Stateful {

    static final String SERVICE = "profile-edit-service:changes";

    private static final String STATE_KEY = "profile_edit_changes";

    private ProfileChanges changes;
    private ProfileChanges restored;

    @Override
    public void bindServices(Services.Binder services) {
        if (services.getKey() instanceof EditProfileKey) {
            changes = restored != null ? restored : new ProfileChanges(new JsonObject());
            restored = null;
            services.bind(SERVICE, changes);
        }
    }

    @Override
    public void tearDownServices(Services services) {
        if (services.getKey() instanceof EditProfileKey) {
            changes = null;
        }
    }

    @Override
    public void onSaveState(Bundle outState) {
        if (changes != null) {
            outState.putString(STATE_KEY, changes.getJson().toString());
        }
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        final String json = savedState.getString(STATE_KEY);
        if (json != null) {
            restored = new ProfileChanges(new JsonParser().parse(json).getAsJsonObject());
        }
    }
}
