/*
 * Plain stand-in for the Facebook SDK sign-in (com.facebook), a sign-in service these machines
 * cannot reach. It lets the app's code run: a sign-in attempt fails, and no token is ever made.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(final String message) {
        super(message);
    }
}
