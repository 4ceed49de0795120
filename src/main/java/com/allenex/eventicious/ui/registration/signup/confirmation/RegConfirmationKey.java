/*
 * Serves as the Flow navigation key for the registration confirmation screen and builds that
 * screen when Flow asks for its view. createView takes the country-code and attendee models from
 * Flow services, builds model, router, presenter and view, and sets up the toolbar from the same
 * AuthInfo. The key parcels its AuthInfo, Name and chosen confirmation type, so the screen can be
 * rebuilt with them. The AtomicReference passed into the model is the same one that writeToParcel
 * reads, which ties the saved type to the model.
 */
package com.allenex.eventicious.ui.registration.signup.confirmation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.events.components.ProfileComponent;
import com.allenex.eventicious.services.theme.ThemeProvider;
import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.auth.AuthToolbarModel;
import com.allenex.eventicious.ui.auth.AuthToolbarPresenter;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.country.CountryCodeModel;
import com.allenex.eventicious.ui.registration.AttendeeModel;
import com.allenex.eventicious.ui.registration.signup.Name;
import com.allenex.eventicious.utils.Assertions;
import com.allenex.openplant1.mercurydevelios.R;

import flow.Flow;

import java.util.concurrent.atomic.AtomicReference;

public final class RegConfirmationKey extends flow.ClassKey implements Parcelable, ScreenKey {

    public static final Creator<RegConfirmationKey> CREATOR = new Creator<RegConfirmationKey>() {
        @Override
        public RegConfirmationKey createFromParcel(Parcel parcel) {
            // Fields are read in the order writeToParcel writes them: AuthInfo, Name, then the
            // confirmation type.
            AuthInfo authInfo = parcel.readParcelable(getClass().getClassLoader());
            Name name = parcel.readParcelable(getClass().getClassLoader());
            ProfileComponent.ConfirmationType confirmationType =
                    (ProfileComponent.ConfirmationType) parcel.readSerializable();

            RegConfirmationKey key = new RegConfirmationKey(authInfo, name);
            // The type is restored into the key's own reference before createView runs, so the
            // model built later starts with it; a null value leaves the reference empty.
            key.confirmationType.set(confirmationType);

            return key;
        }

        @Override
        public RegConfirmationKey[] newArray(int i) {
            return new RegConfirmationKey[i];
        }
    };

    private final AuthInfo authInfo;
    private final Name name;
    /**
     * The model receives this same reference, so any value put into it there is what writeToParcel
     * saves.
     */
    private final AtomicReference<ProfileComponent.ConfirmationType> confirmationType = new AtomicReference<>();


    public RegConfirmationKey(AuthInfo authInfo, Name name) {
        this.authInfo = authInfo;
        this.name = name;
    }

    @Override
    public View createView(Context context) {
        App.AppComponent app = App.get(context).getComponent();

        // Both models are looked up by service name from the Flow context and are checked with
        // Assertions.assertNotNull before use.
        final CountryCodeModel countryCodeModel =
                (CountryCodeModel) Flow.getService("country-code-service:country-code", context);
        Assertions.assertNotNull("CountryCodeModel is not bound to RegConfirmationKey. " +
                        "Please fix `CountryCodeUiService`",
                countryCodeModel);

        final AttendeeModel attendeeModel =
                (AttendeeModel) Flow.getService("registration-service:attendee", context);
        Assertions.assertNotNull("AttendeeModel is not bound to RegConfirmationKey. " +
                        "Please fix `RegistrationUiService`",
                attendeeModel);

        RegConfirmationModelImpl model = new RegConfirmationModelImpl(
                app.getServicesComponent().getEventManager(),
                app.getConfig(),
                app.getAuthComponent().getRegistrationSkipper(),
                app.getServicesComponent().currentEventActions(),
                countryCodeModel,
                app.getApiComponent().getRegistrationApi(),
                app.getAnalyticsComponent(),
                name,
                confirmationType,
                attendeeModel);
        RegConfirmationRouterImpl router = new RegConfirmationRouterImpl(context, authInfo);
        RegConfirmationPresenter presenter = new RegConfirmationPresenter(model, router);
        RegConfirmationView view = new RegConfirmationView(context);
        view.setPresenter(presenter);
        // A fixed id is what Android uses to match saved view state to this view.
        view.setId(R.id.reg_confirmation);

        // The toolbar gets its own model and presenter, built from the same AuthInfo as the
        // router.
        AuthToolbarModel authPresenter = new AuthToolbarModel(app.getServicesComponent().getEventManager(),
                app.getConfig(),
                new ThemeProvider(context),
                authInfo);
        AuthToolbarPresenter toolbarPresenter = new AuthToolbarPresenter(authPresenter);
        view.getToolbar().setPresenter(toolbarPresenter);

        return view;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(authInfo, i);
        parcel.writeParcelable(name, i);
        // A null type is written as well, and createFromParcel reads it back as null.
        parcel.writeSerializable(confirmationType.get());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
