/*
 * Plain stand-in for the Facebook SDK sign-in (com.facebook), a sign-in service these machines
 * cannot reach. It lets the app's code run: a sign-in attempt fails, and no token is ever made.
 */
package com.facebook;

import android.content.Intent;

/**
 * Routes activity results to the sign-in callbacks. The stand-in starts no activity, so no result
 * is ever its own.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
