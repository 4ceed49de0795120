/*
 * Immutable value holding one social login outcome: provider tag, access token, user id and email,
 * each returned unchanged by its AuthProfile getter. Email is null when FacebookAuthProvider
 * builds it; VkAuthProvider passes the email the SDK returned.
 */
package com.allenex.eventicious.ui.registration.social;

final class SocialAuthResult implements AuthProvider.AuthProfile {

    private final String provider;
    private final String token;
    private final String userId;
    private final String email;

    SocialAuthResult(final String provider, final String token, final String userId, final String email) {
        this.provider = provider;
        this.token = token;
        this.userId = userId;
        this.email = email;
    }

    @Override
    public String getProvider() {
        return provider;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getEmail() {
        return email;
    }
}
