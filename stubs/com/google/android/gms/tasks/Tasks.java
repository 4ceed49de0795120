/*
 * Plain stand-in for Google Play services' Tasks API (com.google.android.gms.tasks). Play
 * services need a device these machines lack; this is just enough for the app's code to run.
 */
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
