/*
 * Adapts the Facebook SDK login to the AuthProvider contract. startListening registers this object
 * as the callback for a CallbackManager, onActivityResult feeds activity results into that
 * manager, and the SDK then calls onSuccess, onCancel or onError, which are translated for the
 * AuthProviderListener. When the app id equals "NO_ID", each of the four entry points skips the
 * SDK, and login reports an error to the listener instead.
 */
package com.allenex.eventicious.ui.registration.social;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.allenex.eventicious.ui.common.activity.ActivityService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class FacebookAuthProvider implements FacebookCallback<LoginResult>, AuthProvider {

    /**
     * Receives activity results and routes them to the callback registered in startListening, so
     * startListening must run before the login result comes back.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private final AuthProviderListener listener;
    private final String appId;
    private final ActivityService activityProvider;

    public FacebookAuthProvider(String appId, ActivityService activityProvider, AuthProviderListener listener) {
        this.appId = appId;
        this.activityProvider = activityProvider;
        this.listener = listener;
    }

    @Override
    public void startListening() {
        if (!Objects.equals(appId, "NO_ID")) {
            LoginManager.getInstance().registerCallback(callbackManager, this);
        }
    }

    @Override
    public void stopListening() {
        if (!Objects.equals(appId, "NO_ID")) {
            LoginManager.getInstance().unregisterCallback(callbackManager);
        }
    }

    @Override
    public void login() {
        if (!Objects.equals(appId, "NO_ID")) {
            final List<String> permissions = new ArrayList<>(2);
            permissions.add("public_profile");
            permissions.add("email");

            // Clears any current Facebook session before the new login request is started.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(activityProvider.getActivity(), permissions);
        } else {
            listener.onError(new IllegalStateException("Facebook App ID is not set"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!Objects.equals(appId, "NO_ID")) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        final AccessToken accessToken = loginResult.getAccessToken();
        if (accessToken != null && accessToken.getToken() != null) {
            // Email is passed as null on this path; the token and user id come from the access
            // token.
            listener.onSuccess(new SocialAuthResult("facebook", accessToken.getToken(), accessToken.getUserId(), null));
        } else {
            listener.onError(new IllegalStateException("Facebook auth is successful, but no token received"));
        }
    }

    @Override
    public void onCancel() {
        listener.onCancel();
    }

    @Override
    public void onError(FacebookException error) {
        listener.onError(error);
    }
}
