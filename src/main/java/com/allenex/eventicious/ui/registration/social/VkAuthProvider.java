package com.allenex.eventicious.ui.registration.social;

import android.content.Intent;

import com.allenex.eventicious.api.exception.ApiException;
import com.allenex.eventicious.text.TextUtils2;
import com.allenex.eventicious.ui.common.activity.ActivityService;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.c;
import com.vk.sdk.d;

public final class VkAuthProvider implements AuthProvider, d<com.vk.sdk.b> {

    private final AuthProviderListener listener;
    /**
     * Null means no VK app id is configured. The SDK calls are then skipped and login reports an
     * error.
     */
    private final Integer appId;
    private final ActivityService activityProvider;

    public VkAuthProvider(Integer appId, ActivityService activityProvider, AuthProviderListener listener) {
        this.appId = appId;
        this.activityProvider = activityProvider;
        this.listener = listener;
    }

    @Override
    public void startListening() {
        if (appId != null) {
            VKSdk.a(activityProvider.getActivity().getApplication(), appId, null);
        }
    }

    @Override
    public void stopListening() {
        // NO OP
    }

    @Override
    public void login() {
        if (appId != null) {
            VKSdk.a(activityProvider.getActivity(), "email");
        } else {
            listener.onError(new IllegalStateException("Vkontakte App ID is not set"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (appId != null) {
            VKSdk.a(requestCode, resultCode, data, this);
        }
    }

    @Override
    public void a(com.vk.sdk.b res) {
        // Success needs a non-empty token. A null result or an empty token is reported as an
        // error.
        if (res != null && !TextUtils2.isEmpty((CharSequence) res.a)) {
            listener.onSuccess(new SocialAuthResult("vk", res.a, res.c_3, res.g));
        } else {
            listener.onError(new IllegalStateException("Vkontakte auth is successful, but no token received"));
        }
    }

    @Override
    public void a(c error) {
        // Only cancellation maps to onCancel, and every other code reaches onError.
        switch (error.d) {
            // authorization cancelled
            case -102:
                listener.onCancel();
                break;
            // API error
            case -101:
                listener.onError(new ApiException(error.b.a_5));
                break;
            default:
                listener.onError(error.a_5);
        }
    }

}
