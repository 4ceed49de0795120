/*
 * Plain stand-in for the Facebook SDK sign-in (com.facebook), a sign-in service these machines
 * cannot reach. It lets the app's code run: a sign-in attempt fails, and no token is ever made.
 */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * A successful sign-in. The stand-in never reports one.
 */
public final class LoginResult {
    private final AccessToken accessToken;

    private LoginResult(final AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
