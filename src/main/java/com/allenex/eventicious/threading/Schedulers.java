package com.allenex.eventicious.threading;

import android.os.Handler;
import android.os.Looper;

/**
 * Handlers for the app's threads.
 */
public final class Schedulers {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Schedulers() {
    }

    /**
     * A handler of the main (UI) thread.
     */
    public static Handler handler() {
        return MAIN;
    }
}
