/*
 * Plain stand-in for React Native (com.facebook.react), which needs a JavaScript engine and a
 * renderer with native libraries these machines lack. It starts no JavaScript; this is just
 * enough for the app's code to run.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * A React instance that starts no JavaScript engine. It keeps the host's back handler from resume
 * to destroy, and a back press goes straight to the host's default handling, as when no
 * JavaScript is loaded.
 */
public class ReactInstanceManager {

    private DefaultHardwareBackBtnHandler backHandler;

    ReactInstanceManager() {
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        backHandler = defaultBackButtonImpl;
    }

    public void onHostPause(Activity activity) {
        // Nothing runs that a pause would stop.
    }

    public void onHostDestroy(Activity activity) {
        backHandler = null;
    }

    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // No native module listens for results without a running instance.
    }
}
