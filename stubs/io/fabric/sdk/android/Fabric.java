/*
 * Plain stand-in for the Fabric SDK (io.fabric.sdk.android), a crash-report service that no
 * package registry serves and these machines cannot reach. It lets the app's code run.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Starts nothing: no kit sends anything anywhere.
 */
public final class Fabric {

    private Fabric() {
    }

    public static Fabric with(final Context context, final Kit... kits) {
        return new Fabric();
    }
}
