/*
 * Plain stand-in for React Native (com.facebook.react), which needs a JavaScript engine and a
 * renderer with native libraries these machines lack. It starts no JavaScript; this is just
 * enough for the app's code to run.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * A React instance that starts no JavaScript engine. It follows the host's lifecycle, and a back
 * press goes straight to the host's default handling, as when no JavaScript is loaded.
 */
public class ReactInstanceManager {

    private LifecycleState lifecycleState;
    private DefaultHardwareBackBtnHandler backHandler;

    ReactInstanceManager(LifecycleState initialLifecycleState) {
        lifecycleState = initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        backHandler = defaultBackButtonImpl;
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        backHandler = null;
        lifecycleState = LifecycleState.BEFORE_CREATE;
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
