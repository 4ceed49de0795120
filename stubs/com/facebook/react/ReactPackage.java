/*
 * Plain stand-in for React Native (com.facebook.react), which needs a JavaScript engine and a
 * renderer with native libraries these machines lack. It starts no JavaScript; this is just
 * enough for the app's code to run.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/**
 * A set of native modules and view managers added to a React instance.
 */
public interface ReactPackage {

    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
