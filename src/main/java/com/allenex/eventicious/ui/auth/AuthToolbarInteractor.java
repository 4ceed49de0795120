package com.allenex.eventicious.ui.auth;

import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.theme.ThemeProvider;

/**
 * AuthToolbarModel under the name some auth screens build it by.
 */
public final class AuthToolbarInteractor extends AuthToolbarModel {

    public AuthToolbarInteractor(EventServices.EventManager events, AppConfig config, ThemeProvider theme, AuthInfo authInfo) {
        super(events, config, theme, authInfo);
    }
}
