package com.allenex.eventicious.services.auth;

/**
 * The sign-in services of the app, as the app component hands them out.
 */
public interface AuthProvider extends AuthContract.AuthService {
}
