/*
 * Flow screen key for the name-entry registration step; it carries only the AuthInfo, which is all
 * that gets written to and restored from a Parcel. createView builds the whole screen on each
 * call. It pulls services from the app component and creates the model, router and presenter. It
 * connects the Facebook and VK providers to that same presenter so their results reach its
 * onSuccess, onCancel and onError. Finally it hands the presenter, a social presenter and a
 * toolbar controller to a new RegNameView.
 */
package com.allenex.eventicious.ui.registration.name;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.allenex.eventicious.App;
import com.allenex.eventicious.api.client.BundleApi;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthContract;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.theme.ThemeProvider;
import com.allenex.eventicious.ui.UiServices;
import com.allenex.eventicious.ui.auth.AuthInfo;
import com.allenex.eventicious.ui.auth.ToolbarController;
import com.allenex.eventicious.ui.auth.ToolbarPresenter;
import com.allenex.eventicious.ui.auth.AuthToolbarModel;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.common.activity.ActivityService;
import com.allenex.eventicious.ui.registration.common.ActionDispatcher;
import com.allenex.eventicious.ui.registration.common.AuthActionMapper;
import com.allenex.eventicious.ui.registration.common.FlowNavigator;
import com.allenex.eventicious.ui.registration.social.FacebookAuthProvider;
import com.allenex.eventicious.ui.registration.social.SocialAuthPresenter;
import com.allenex.eventicious.ui.registration.social.SocialAuthSourceImpl;
import com.allenex.eventicious.ui.registration.social.VkAuthProvider;

public final class RegNameKey extends flow.ClassKey implements Parcelable, ScreenKey {

    public static final Parcelable.Creator<RegNameKey> CREATOR = new Parcelable.Creator<RegNameKey>() {
        @Override
        public RegNameKey createFromParcel(Parcel in) {
            // Reads back the single AuthInfo written by writeToParcel, using the class loader of
            // the creator class so the app's classes resolve.
            final AuthInfo authInfo = in.readParcelable(getClass().getClassLoader());

            return new RegNameKey(authInfo);
        }

        @Override
        public RegNameKey[] newArray(int size) {
            return new RegNameKey[size];
        }
    };

    private final AuthInfo authInfo;

    public RegNameKey(AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    @Override
    public View createView(Context context) {
        final App.AppComponent component = App.get(context).getComponent();

        final EventServices.EventManager eventManager = component.getServicesComponent().getEventManager();
        final AppConfig config = component.getConfig();
        final AuthContract.RegistrationSkipper registrationSkipper = component.getAuthComponent().getRegistrationSkipper();
        final AuthContract.AuthOperations authOperations = component.getAuthComponent().getAuthOperations();

        final BundleApi.UserSearchApi userSearchApi = component.getApiComponent().getUserSearch();
        final Analytics analytics = component.getAnalyticsComponent();

        // Turns a raw login result into a PostAuth.Action inside the model, while the
        // ActionDispatcher below carries that action out through the FlowNavigator once the
        // presenter receives it.
        final AuthActionMapper postAuth = new AuthActionMapper(eventManager);

        final FlowNavigator navigator = new FlowNavigator(context, authInfo);
        final ActionDispatcher actionListener = new ActionDispatcher(navigator);

        final RegName.Navigator router = new RegNameRouter(context, authInfo);
        final RegName.Model model = new RegNameModel(eventManager, config, registrationSkipper, userSearchApi, analytics, authOperations, postAuth, authInfo);
        // The presenter is created before the social providers because each provider takes it as
        // the listener for login success, cancel and error.
        final RegName.Presenter presenter = new RegNamePresenter(model, router, actionListener);

        final ActivityService activityService = UiServices.get(context).getActivityService();

        final FacebookAuthProvider facebookAuthProvider = new FacebookAuthProvider(component.getConfig().getSocial().getFacebookAppId(), activityService, presenter);
        final VkAuthProvider vkAuthProvider = new VkAuthProvider(component.getConfig().getSocial().getVkAppId(), activityService, presenter);
        final SocialAuthSourceImpl socialDataSource = new SocialAuthSourceImpl(eventManager, analytics);
        final SocialAuthPresenter socialPresenter = new SocialAuthPresenter(socialDataSource, facebookAuthProvider, vkAuthProvider);

        final RegNameView nameView = new RegNameView(context);
        // The view calls into its presenter from click handlers and onAttachedToWindow, so it has
        // to be set here, before the view is returned and attached.
        nameView.setPresenter(presenter);
        nameView.setSocialPresenter(socialPresenter);

        final AuthToolbarModel toolbarPresenter = new AuthToolbarModel(component.getServicesComponent().getEventManager(), component.getConfig(), new ThemeProvider(context), authInfo);
        final ToolbarController toolbarController = new ToolbarController(toolbarPresenter);

        // Toolbar menu and appearance are driven by a separate controller built on
        // AuthToolbarModel, independent of the name presenter.
        nameView.getToolbar().setPresenter(toolbarController);

        return nameView;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only authInfo is persisted; every other object is rebuilt by createView after a restore.
        dest.writeParcelable(authInfo, flags);
    }
}
