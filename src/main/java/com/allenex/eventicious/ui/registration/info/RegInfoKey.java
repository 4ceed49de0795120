/*
 * Parcelable screen key for the registration info screen, and the only state it keeps is the
 * AuthInfo. createView builds the whole screen each time it is called. It creates the model from
 * app-level services, a router bound to the context and AuthInfo, the presenter, the view, and a
 * separately wired toolbar presenter.
 */
package com.allenex.eventicious.ui.registration.info;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.theme.ThemeProvider;
import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.auth.AuthToolbarModel;
import com.allenex.eventicious.ui.auth.AuthToolbarPresenter;
import com.allenex.eventicious.ui.common.ScreenKey;

public final class RegInfoKey implements
        Parcelable,
        ScreenKey {

    public static final Creator<RegInfoKey> CREATOR = new Creator<RegInfoKey>() {

        @Override
        public RegInfoKey createFromParcel(Parcel source) {
            // The read order must match writeToParcel, which writes only the AuthInfo. getClass()
            // here refers to the anonymous Creator, so its class loader is used to unparcel
            // AuthInfo.
            final AuthInfo info = source.readParcelable(getClass().getClassLoader());
            return new RegInfoKey(info);
        }

        @Override
        public RegInfoKey[] newArray(int size) {
            return new RegInfoKey[size];
        }
    };

    @NonNull
    private final AuthInfo authInfo;

    public RegInfoKey(@NonNull AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(authInfo, flags);
    }

    @Override
    public View createView(Context context) {
        final App.AppComponent appComponent = App.get(context).getComponent();
        final EventServices.EventManager eventManager = appComponent.getServicesComponent().getEventManager();
        final AppConfig config = appComponent.getConfig();
        final AuthContract.RegistrationSkipper skipper = appComponent.getAuthComponent().getRegistrationSkipper();
        final Analytics tracker = appComponent.getAnalyticsComponent();

        final RegInfoContract.Model model = new RegInfoModelImpl(eventManager, config, skipper, tracker);
        final RegInfoContract.Router router = new RegInfoRouterImpl(context, authInfo);

        final RegInfoContract.Presenter presenter = new RegInfoPresenterImpl(model, router);
        final RegInfoView view = new RegInfoView(context);

        // The presenter is set before the view returns and is attached to a window. The view calls
        // presenter.attachView from onAttachedToWindow, so without this step that call would fail.
        view.setPresenter(presenter);

        // The toolbar gets its own model and presenter, which are built from the same event
        // manager, config and AuthInfo as the screen.
        final AuthToolbarModel toolbarModel = new AuthToolbarModel(appComponent.getServicesComponent().getEventManager(),
                appComponent.getConfig(),
                new ThemeProvider(context),
                authInfo);

        final AuthToolbarPresenter toolbarPresenter = new AuthToolbarPresenter(toolbarModel);
        view.getToolbar().setPresenter(toolbarPresenter);

        return view;
    }
}
