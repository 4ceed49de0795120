/*
 * Plain stand-in for the VK SDK (com.vk.sdk), a sign-in service these machines cannot reach. It
 * lets the app's code run: a sign-in attempt is reported cancelled, and no token is ever made.
 */
package com.vk.sdk;

/**
 * The token of a signed-in VK user. The stand-in never creates one.
 */
public final class VKAccessToken {
    public String accessToken;
    public String userId;
    public String email;

    private VKAccessToken() {
    }
}
