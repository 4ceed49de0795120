package com.allenex.eventicious.threads;

import android.os.HandlerThread;
import android.os.Process;

/**
 * One thread with a looper for background work that must run in order, started on first use.
 */
public final class BackgroundThread extends HandlerThread {

    private static BackgroundThread instance;

    private BackgroundThread() {
        super("BackgroundThread", Process.THREAD_PRIORITY_BACKGROUND);
    }

    public static synchronized BackgroundThread getInstance() {
        if (instance == null) {
            instance = new BackgroundThread();
            instance.start();
        }
        return instance;
    }
}
