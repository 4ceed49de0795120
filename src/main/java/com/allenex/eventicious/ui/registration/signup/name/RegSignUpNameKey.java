/*
 * Flow screen key for the sign-up name step: it carries the AuthInfo and a last name to prefill,
 * can be saved and restored as a Parcelable, and builds the whole screen on demand. createView
 * wires a router and an interactor into a presenter, hands that presenter to a new
 * RegSignUpNameView, and gives the view's toolbar its own presenter built from the same AuthInfo.
 * The screen's presenter does not attach here; that happens later, when the view reaches the
 * window.
 */
package com.allenex.eventicious.ui.registration.signup.name;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.theme.ThemeProvider;
import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.auth.AuthToolbarInteractor;
import com.allenex.eventicious.ui.auth.AuthToolbarPresenter;
import com.allenex.eventicious.ui.common.ScreenKey;

public final class RegSignUpNameKey extends flow.ClassKey implements Parcelable, ScreenKey {

    /**
     * Restores a key written by writeToParcel; fields are read in the same order they were written
     * (AuthInfo, then last name), so the two methods must change together.
     */
    public static final Creator<RegSignUpNameKey> CREATOR = new Creator<RegSignUpNameKey>() {
        @Override
        public RegSignUpNameKey createFromParcel(Parcel in) {
            // Uses the class loader of the app's own classes so the AuthInfo parcelable class can
            // be found.
            final AuthInfo authInfo = in.readParcelable(getClass().getClassLoader());
            final String lastName = in.readString();
            return new RegSignUpNameKey(authInfo, lastName);
        }

        @Override
        public RegSignUpNameKey[] newArray(int size) {
            return new RegSignUpNameKey[size];
        }
    };

    private final AuthInfo authInfo;
    private final String lastName;

    public RegSignUpNameKey(final AuthInfo authInfo, final String lastName) {
        this.authInfo = authInfo;
        this.lastName = lastName;
    }

    @Override
    public View createView(final Context context) {
        final App.AppComponent app = App.get(context).getComponent();
        final EventServices.EventManager eventManager = app.getServicesComponent().getEventManager();

        final RegSignUpNameRouter router = new RegSignUpNameRouter(context, authInfo);
        final RegSignUpNameInteractor interactor = new RegSignUpNameInteractor(
                eventManager,
                app.getConfig(),
                app.getAuthComponent().getRegistrationSkipper(),
                app.getAnalyticsComponent(),
                lastName
        );
        // The presenter only stores its collaborators here; subscriptions start when the view
        // calls attach.
        final RegSignUpNamePresenter presenter = new RegSignUpNamePresenter(interactor, router);

        final RegSignUpNameView view = new RegSignUpNameView(context);
        view.setPresenter(presenter);

        final AuthToolbarInteractor toolbarSource = new AuthToolbarInteractor(
                app.getServicesComponent().getEventManager(),
                app.getConfig(),
                new ThemeProvider(context),
                authInfo
        );

        final AuthToolbarPresenter toolbarPresenter = new AuthToolbarPresenter(toolbarSource);

        view.getToolbar().setPresenter(toolbarPresenter);

        return view;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(authInfo, flags);
        dest.writeString(lastName);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
