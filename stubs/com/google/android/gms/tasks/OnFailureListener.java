/*
 * Plain stand-in for Google Play services' Tasks API (com.google.android.gms.tasks). Play
 * services need a device these machines lack; this is just enough for the app's code to run.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
