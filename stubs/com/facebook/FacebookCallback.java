/*
 * Plain stand-in for the Facebook SDK sign-in (com.facebook), a sign-in service these machines
 * cannot reach. It lets the app's code run: a sign-in attempt fails, and no token is ever made.
 */
package com.facebook;

/**
 * Receives the outcome of a sign-in.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
