/*
 * Plain stand-in for React Native (com.facebook.react), which needs a JavaScript engine and a
 * renderer with native libraries these machines lack. It starts no JavaScript; this is just
 * enough for the app's code to run.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain FrameLayout that would host the React views of one component; it stays empty. Starting
 * it makes the instance's React context, with its native modules; no component is run.
 */
public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        reactInstanceManager.createReactContextInBackground();
    }

    public void unmountReactApplication() {
        removeAllViews();
    }
}
