package com.allenex.eventicious.ui.auth;

import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.config.ApplicationType;
import com.allenex.eventicious.services.components.EventServices;
import com.allenex.eventicious.services.theme.ThemeProvider;

import io.reactivex.Observable;

/**
 * The toolbar state of an auth screen, from the current event, the app config and the flow.
 */
public class AuthToolbarModel implements AuthToolbarContract.Model {
    private final EventServices.EventManager events;
    private final AppConfig config;
    private final ThemeProvider theme;
    private final AuthInfo authInfo;

    public AuthToolbarModel(EventServices.EventManager events, AppConfig config, ThemeProvider theme, AuthInfo authInfo) {
        this.events = events;
        this.config = config;
        this.theme = theme;
        this.authInfo = authInfo;
    }

    @Override
    public Observable<Integer> observeColor() {
        return events.observeCurrentEvent()
                .flatMapObservable(EventServices.EventData::observeSettings)
                .map(theme::getMenuColor);
    }

    @Override
    public boolean isUpShown() {
        return authInfo.mode != 0;
    }

    /**
     * Only an app with an events list lets the user leave the event.
     */
    @Override
    public boolean isExitShown() {
        return config.getApplication().getType() == ApplicationType.MULTI_EVENT_V2;
    }
}
