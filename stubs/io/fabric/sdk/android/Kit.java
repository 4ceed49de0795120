/*
 * Plain stand-in for the Fabric SDK (io.fabric.sdk.android), a crash-report service that no
 * package registry serves and these machines cannot reach. It lets the app's code run.
 */
package io.fabric.sdk.android;

/**
 * A service that Fabric starts.
 */
public abstract class Kit {
}
