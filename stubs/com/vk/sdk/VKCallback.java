/*
 * Plain stand-in for the VK SDK (com.vk.sdk), a sign-in service these machines cannot reach. It
 * lets the app's code run: a sign-in attempt is reported cancelled, and no token is ever made.
 */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * Receives the outcome of a sign-in.
 */
public interface VKCallback<RESULT> {

    void onResult(RESULT res);

    void onError(VKError error);
}
