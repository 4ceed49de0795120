/*
 * Identifies the quickstart screen by its auth info and event id, and is written to and read from
 * a Parcel. When asked for its view, it assembles the screen: it builds a navigator, a data
 * source, a presenter and post-auth helpers from the app component. These are wired into a new
 * QuickstartView, and the view's toolbar gets its own presenter built on the same auth info.
 */
package com.allenex.eventicious.ui.quickstart;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.auth.AuthPresenter;
import com.allenex.eventicious.ui.auth.ToolbarPresenter;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.registration.common.ActionDispatcher;
import com.allenex.eventicious.ui.registration.common.AuthActionMapper;
import com.allenex.eventicious.ui.registration.common.FlowNavigator;
import com.allenex.eventicious.services.theme.ThemeProvider;

/**
 * Key for the quickstart screen.
 */

public final class QuickstartKey implements Parcelable, ScreenKey
{
    public static final Parcelable.Creator<QuickstartKey> CREATOR = new Parcelable.Creator()
    {
        @Override
        public Object createFromParcel(Parcel in)
        {
            return readKey(in);
        }

        public QuickstartKey readKey(Parcel in)
        {
            // Reads the fields in the order writeToParcel writes them, the AuthInfo parcelable
            // first and then the event id. AuthInfo is unmarshalled with the creator's class
            // loader.
            return new QuickstartKey(in.readParcelable(getClass().getClassLoader()), in.readLong());
        }

        @Override
        public Object[] newArray(int size)
        {
            return newKeyArray(size);
        }

        public QuickstartKey[] newKeyArray(int size)
        {
            return new QuickstartKey[size];
        }
    };
    private final AuthInfo authInfo;
    private final long eventId;

    public QuickstartKey(AuthInfo authInfo, long eventId)
    {
        this.authInfo = authInfo;
        this.eventId = eventId;
    }

    @Override
    public View createView(Context context)
    {
        // The whole object graph is built anew on each call, so each view instance gets its own
        // presenter and data source.
        final App.AppComponent component = App.get(context).getComponent();

        final QuickstartNavigator navigator = new QuickstartNavigator(context, authInfo);
        final AuthActionMapper postAuthFactory = new AuthActionMapper(component.getServicesComponent().getEventManager());
        final FlowNavigator postAuthNavigator = new FlowNavigator(context, authInfo);
        // Sign-in results reach the flow navigator through this dispatcher, which the presenter
        // receives as its post-auth listener.
        final ActionDispatcher postAuth = new ActionDispatcher(postAuthNavigator);
        final QuickstartDataSource dataSource = new QuickstartDataSource(component.getDatabase().getEventDao(),
                                                                         component.getAuthComponent().getRegistrationSkipper(),
                                                                         component.getServicesComponent().getEventManager(),
                                                                         component.getAuthComponent().getAuthOperations(),
                                                                         component.getApiComponent().getUserApi(),
																		 component.getAuthComponent().getAuthStore(),
																		 component.getAnalyticsComponent(),
                                                                         component.getConfig(),
                                                                         postAuthFactory,
                                                                         eventId);
        // The request code from the auth info is passed on, and the presenter reports it with its
        // auth-action tracking.
        final QuickstartPresenter presenter = new QuickstartPresenter(dataSource, navigator, postAuth, authInfo.requestCode);
        final QuickstartView view = new QuickstartView(context);
        // The presenter must be set before the view is attached, because attaching calls
        // presenter.attach and the click listeners call the presenter directly.
        view.setPresenter(presenter);

        final AuthPresenter authPresenter = new AuthPresenter(component.getServicesComponent().getEventManager(),
                                                              component.getConfig(),
                                                              new ThemeProvider(context),
                                                              authInfo);
        final ToolbarPresenter toolbarPresenter = new ToolbarPresenter(authPresenter);
        view.getToolbar().setPresenter(toolbarPresenter);

        return view;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(authInfo, flags);
        dest.writeLong(eventId);
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
