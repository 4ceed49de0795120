/*
 * Plain stand-in for the Facebook SDK sign-in (com.facebook), a sign-in service these machines
 * cannot reach. It lets the app's code run: a sign-in attempt fails, and no token is ever made.
 */
package com.facebook;

/**
 * The token of a signed-in Facebook user. The stand-in never creates one.
 */
public final class AccessToken {
    private final String token;
    private final String userId;

    private AccessToken(final String token, final String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
