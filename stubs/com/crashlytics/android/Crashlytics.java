/*
 * Plain stand-in for Crashlytics (com.crashlytics.android), a crash-report service that no package
 * registry serves and these machines cannot reach. It lets the app's code run and reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash-report kit that Fabric starts.
 */
public class Crashlytics extends Kit {
}
