/*
 * Plain stand-in for React Native (com.facebook.react), which needs a JavaScript engine and a
 * renderer with native libraries these machines lack. It starts no JavaScript; this is just
 * enough for the app's code to run.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A React instance that starts no JavaScript engine. As the host does, it makes its React context
 * when a root view starts it: each package's native modules are created and initialized then
 * (each is printed). It keeps the host's back handler from resume to destroy, and a back press
 * goes straight to the host's default handling, as when no JavaScript is loaded.
 */
public class ReactInstanceManager {

    private final Application application;
    private final List<ReactPackage> packages;
    private ReactApplicationContext reactContext;
    private DefaultHardwareBackBtnHandler backHandler;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = new ArrayList<>(packages);
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /**
     * Makes the React context once, with the native modules of every package, in the order the
     * packages were added, and initializes them. No JavaScript loads, so this runs at once on the
     * caller's thread.
     */
    public void createReactContextInBackground() {
        if (reactContext != null) {
            return;
        }
        reactContext = new ReactApplicationContext(application);
        final List<NativeModule> modules = new ArrayList<>();
        for (final ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
        for (final NativeModule module : modules) {
            System.out.println("React Native: native module " + module.getName() + " created (" + module.getClass().getName() + ")");
            module.initialize();
        }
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

    /** Drops the React context with its native modules; a root view may start a new one. */
    public void destroy() {
        backHandler = null;
        reactContext = null;
    }

    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The context keeps no activity event listeners (no module adds one), so none gets the result.
    }
}
