/*
 * Adapts the VK SDK login to the AuthProvider contract. The configured app id is parsed once; when
 * it is not a number, every SDK call is skipped and login reports an error. startListening
 * initializes the SDK with the application, onActivityResult hands results back to the SDK with
 * this object as the callback, and onResult and onError are translated for the
 * AuthProviderListener.
 */
package com.allenex.eventicious.ui.registration.social;

import android.content.Intent;

import com.allenex.eventicious.api.exception.ApiException;
import com.allenex.eventicious.utils.TextUtils2;
import com.allenex.eventicious.ui.common.activity.ActivityService;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.VKCallback;

public final class VkAuthProvider implements AuthProvider, VKCallback<com.vk.sdk.VKAccessToken> {

    private final AuthProviderListener listener;
    /**
     * Checked by startListening, login and onActivityResult before any SDK call.
     */
    private final Integer appId;
    private final ActivityService activityProvider;

    public VkAuthProvider(String appId, ActivityService activityProvider, AuthProviderListener listener) {
        this.appId = parseAppId(appId);
        this.activityProvider = activityProvider;
        this.listener = listener;
    }

    @Override
    public void startListening() {
        if (appId != null) {
            // The SDK is initialized with the application object, obtained through the current
            // activity, rather than with the activity itself.
            VKSdk.initialize(activityProvider.getActivity().getApplication(), appId, null);
        }
    }

    @Override
    public void stopListening() {
        // NO OP
    }

    @Override
    public void login() {
        if (appId != null) {
            VKSdk.login(activityProvider.getActivity(), "email");
        } else {
            listener.onError(new IllegalStateException("Vkontakte App ID is not set"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (appId != null) {
            VKSdk.onActivityResult(requestCode, resultCode, data, this);
        }
    }

    @Override
    public void onResult(com.vk.sdk.VKAccessToken res) {
        // A result counts as success only when it carries a non-empty access token; user id and
        // email are passed on exactly as the SDK returned them.
        if (res != null && !TextUtils2.isEmpty((CharSequence) res.accessToken)) {
            listener.onSuccess(new SocialAuthResult("vk", res.accessToken, res.userId, res.email));
        } else {
            listener.onError(new IllegalStateException("Vkontakte auth is successful, but no token received"));
        }
    }

    @Override
    public void onError(VKError error) {
        switch (error.errorCode) {
            // authorization cancelled
            case -102:
                listener.onCancel();
                break;
            // API error
            case -101:
                listener.onError(new ApiException(error.apiError.httpError));
                break;
            default:
                // Any other code forwards the error's httpError to the listener unchanged.
                listener.onError(error.httpError);
        }
    }

    /**
     * The VK app id as a number; null when the configured value is not one, which means no VK app
     * id is configured.
     */
    private static Integer parseAppId(String appId) {
        try {
            // For example, "12345" yields 12345, while "NO_ID" or a null string throws
            // NumberFormatException and yields null.
            return Integer.valueOf(appId);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
