/*
 * Plain stand-in for the VK SDK (com.vk.sdk), a sign-in service these machines cannot reach. It
 * lets the app's code run: a sign-in attempt is reported cancelled, and no token is ever made.
 */
package com.vk.sdk.api;

/**
 * Why a sign-in or request did not succeed.
 */
public final class VKError {
    public static final int VK_API_ERROR = -101;
    public static final int VK_CANCELED = -102;

    public int errorCode;
    public VKError apiError;
    public Exception httpError;

    public VKError(final int errorCode) {
        this.errorCode = errorCode;
    }
}
