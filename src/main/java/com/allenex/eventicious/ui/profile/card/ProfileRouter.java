package com.allenex.eventicious.ui.profile.card;

import android.content.Context;

import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.profile.edit.EditProfileKey;
import com.allenex.eventicious.ui.profile.info.PersonalInfoKey;

import flow.Flow;

/**
 * Navigation of the profile card through the Flow of the given context.
 */
final class ProfileRouter {

    private final Context context;

    ProfileRouter(Context context) {
        this.context = context;
    }

    /**
     * Makes the menu the root, remembering the card as the screen it closes to.
     */
    void openMenu() {
        MenuKey.setAsRoot(Flow.get(context));
    }

    void openEditor() {
        Flow.get(context).set(new EditProfileKey(1));
    }

    /**
     * Opens the attendee info in its mode with a toolbar.
     */
    void openPolicy() {
        Flow.get(context).set(new PersonalInfoKey(1));
    }

    boolean goBack() {
        return Flow.get(context).goBack();
    }
}
