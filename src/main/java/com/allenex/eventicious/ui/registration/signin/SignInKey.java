/*
 * Flow key for the sign-in screen that carries its parent key and the AuthInfo of the auth flow,
 * survives parceling, and builds the screen when Flow asks for its view. createView takes shared
 * services from the app component and looks up the attendee through the Flow service named
 * "registration-service:attendee". It then wires interactor, navigator and presenter into a new
 * SignInView and gives its toolbar a presenter of its own. As a TreeKey it reports the wrapped key
 * as its parent, so Flow nests this screen under that key.
 */
package com.allenex.eventicious.ui.registration.signin;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.rest.RestApi;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.theme.ThemeProvider;
import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.auth.AuthToolbarModel;
import com.allenex.eventicious.ui.auth.AuthToolbarPresenter;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.registration.AttendeeModel;
import com.allenex.eventicious.ui.registration.common.ActionDispatcher;
import com.allenex.eventicious.ui.registration.common.AuthActionMapper;
import com.allenex.eventicious.ui.registration.common.FlowNavigator;

import flow.Flow;
import flow.TreeKey;

public final class SignInKey implements Parcelable, ScreenKey, TreeKey
{
    /**
     * Reads the fields in the same order writeToParcel writes them, parent key first and AuthInfo
     * second. Changing one order without the other breaks restored keys.
     */
    public static final Creator<SignInKey> CREATOR = new Creator<SignInKey>()
    {
        @Override
        public SignInKey createFromParcel(final Parcel source)
        {
            final Parcelable key = source.readParcelable(getClass().getClassLoader());
            final AuthInfo authInfo = source.readParcelable(getClass().getClassLoader());

            return new SignInKey(key, authInfo);
        }

        @Override
        public SignInKey[] newArray(final int i)
        {
            return new SignInKey[i];
        }
    };

    /**
     * Parent key, returned by getParentKey and written first to the parcel.
     */
    private final Parcelable parcelable;
    /**
     * Not null-checked here, but createView reads authInfo.pinLength, so any key whose view is
     * built needs one.
     */
    private final AuthInfo authInfo;

    @Override
    public Object getParentKey()
    {
        return getParcelable();
    }

    public SignInKey(@NonNull final Parcelable parcelable, final AuthInfo authInfo)
    {
        this.parcelable = parcelable;
        this.authInfo = authInfo;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeParcelable(parcelable, flags);
        dest.writeParcelable(authInfo, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @NonNull
    public Parcelable getParcelable()
    {
        return parcelable;
    }

    @Override
    public View createView(final Context context)
    {
        // Every service comes from the application's component, so each call builds fresh
        // interactor, presenter and view objects around shared services.
        final App.AppComponent appComponent = App.get(context).getComponent();

        final EventServices.EventManager eventManager = appComponent.getServicesComponent().getEventManager();

        final AppConfig appConfig = appComponent.getConfig();

        final AuthContract.AuthService authService = appComponent.getAuthComponent();
        final AuthContract.RegistrationSkipper authRegistration = authService.registration();
        final AuthContract.AuthOperations authOperations = authService.operations();

        final RestApi.UserApi userApi = appComponent.getApiComponent().getUserApi();
        final Analytics analytics = appComponent.getAnalyticsComponent();

        // SignInInteractor accepts a null attendee and null-checks each use, so no check is made
        // here.
        final AttendeeModel attendee = (AttendeeModel) Flow.getService("registration-service:attendee", context);

        final AuthActionMapper postAuth = new AuthActionMapper(eventManager);
        // ActionDispatcher wraps a FlowNavigator built from the same context and AuthInfo as
        // SignInNavigator below.
        final ActionDispatcher actions = new ActionDispatcher(new FlowNavigator(context, authInfo));

        final SignInNavigator navigator = new SignInNavigator(context, authInfo);
        // authInfo.pinLength becomes the interactor's fixed pin length, reported with each
        // successful login.
        final SignInInteractor model = new SignInInteractor(eventManager, appConfig, authRegistration,
                authOperations, userApi, analytics, postAuth, attendee, authInfo.pinLength);
        final SignInPresenter presenter = new SignInPresenter(model, navigator, actions);

        final SignInView signInView = new SignInView(context);
        // Must happen before the view is attached to a window, because onAttachedToWindow calls
        // presenter.attachView.
        signInView.setPresenter(presenter);

        // The toolbar gets its own model and presenter, built from the same event manager, config
        // and AuthInfo.
        final AuthToolbarModel toolbarModel =
                new AuthToolbarModel(appComponent.getServicesComponent().getEventManager(), appComponent.getConfig(),
                        new ThemeProvider(context), authInfo);
        final AuthToolbarPresenter toolbarPresenter = new AuthToolbarPresenter(toolbarModel);
        signInView.getToolbar().setPresenter(toolbarPresenter);

        return signInView;
    }
}
