/*
 * Screen key of the profile editor, and the place where the editor's parts are wired together.
 * createView builds the model from the app component's services and from the changes and country
 * that Flow binds to this key. It then builds a presenter with a router and a logout callback, and
 * gives the presenter to a new view. Keys are equal by mode alone, and the mode is all a parcel
 * carries, so a key restored after the activity is recreated matches the one that was saved.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.auth.AuthFactory;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.country.CountryCodeModel;
import com.allenex.eventicious.ui.country.CountrySelectorService;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.profile.edit.data.ProfileChanges;

import io.reactivex.android.schedulers.AndroidSchedulers;

import flow.Direction;
import flow.Flow;

/**
 * Screen key of the profile editor. mode 1 opens it from the profile, with a back button.
 */
public final class EditProfileKey implements Parcelable, ScreenKey {

    private final int mode;

    public EditProfileKey(int mode) {
        this.mode = mode;
    }

    /**
     * The unsaved changes and the picked country are the services ProfileEditService and
     * CountrySelectorService bind to this key, so they outlive the view.
     */
    @Override
    public View createView(Context context) {
        final App.AppComponent component = App.get(context).getComponent();
        final ProfileChanges changes = Flow.getService(ProfileEditService.SERVICE, context);
        final CountryCodeModel countryCode = Flow.getService(CountrySelectorService.SERVICE, context);

        final EditProfileModel model = new EditProfileModel(mode, context.getResources(),
                component.getServicesComponent().getEventManager(), component.getDatabase().getEventDao(),
                component.getApiComponent().getProfileApi(), component.getAuthComponent().getAuthOperations(),
                countryCode, changes);
        // After logout the user has no profile in the event: the menu becomes the root.
        final AuthFactory.AuthSettings authSettings = () -> () -> AndroidSchedulers.mainThread().scheduleDirect(
                () -> Flow.get(context).replaceHistory(new MenuKey(), Direction.REPLACE));
        // The logout callback above posts its history change with scheduleDirect, so the change
        // runs on the main thread whichever thread calls it; both it and the router reach Flow
        // through this context.
        final EditProfilePresenter presenter = new EditProfilePresenter(model, new ProfileRouter(context), authSettings);

        final ProfileEditView view = new ProfileEditView(context);
        view.setPresenter(presenter);
        return view;
    }

    @Override
    public boolean equals(Object o) {
        // Two keys with the same mode are equal, for example new EditProfileKey(1) and another new
        // EditProfileKey(1).
        return o instanceof EditProfileKey && ((EditProfileKey) o).mode == mode;
    }

    @Override
    public int hashCode() {
        // The mode itself is the hash, which keeps hashCode consistent with equals.
        return mode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the mode is written, and createFromParcel reads it back with readInt.
        dest.writeInt(mode);
    }

    public static final Parcelable.Creator<EditProfileKey> CREATOR = new Parcelable.Creator<EditProfileKey>() {
        @Override
        public EditProfileKey createFromParcel(Parcel source) {
            return new EditProfileKey(source.readInt());
        }

        @Override
        public EditProfileKey[] newArray(int size) {
            return new EditProfileKey[size];
        }
    };
}
