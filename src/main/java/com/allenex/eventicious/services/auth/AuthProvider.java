package com.allenex.eventicious.services.auth;

import com.allenex.eventicious.services.auth.core.AuthStore;
import com.allenex.eventicious.services.components.ComponentRxOperators;

/**
 * The sign-in services of the app, as the app component hands them out.
 */
public interface AuthProvider extends AuthContract.AuthService {

    /**
     * The tokens of the signed-in users.
     */
    AuthStore getAuthStore();

    /**
     * Tells whether the user may enter the current event: see EventAccessChecker.
     */
    ComponentRxOperators.EventAccessChecker getAccessChecker();

    /*
     * users(), operations() and registration() under the names the screens call them by.
     */

    default AuthContract.UserStore getUserStore() {
        return users();
    }

    default AuthContract.AuthOperations getAuthOperations() {
        return operations();
    }

    default AuthContract.RegistrationSkipper getRegistrationSkipper() {
        return registration();
    }
}
