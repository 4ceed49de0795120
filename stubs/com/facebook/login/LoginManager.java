/*
 * Plain stand-in for the Facebook SDK sign-in (com.facebook), a sign-in service these machines
 * cannot reach. It lets the app's code run: a sign-in attempt fails, and no token is ever made.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Starts sign-ins. In the stand-in every sign-in fails at once: the callbacks registered at the
 * time get onError.
 */
public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new IdentityHashMap<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(final CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void unregisterCallback(final CallbackManager callbackManager) {
        callbacks.remove(callbackManager);
    }

    public void logOut() {
    }

    public void logInWithReadPermissions(final Activity activity, final Collection<String> permissions) {
        for (FacebookCallback<LoginResult> callback : callbacks.values().toArray(new FacebookCallback[0])) {
            callback.onError(new FacebookException("Facebook sign-in is not available in this build"));
        }
    }
}
