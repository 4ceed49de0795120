package com.allenex.eventicious.config;

/**
 * What kind of app a build is: one branded event, or a list of events.
 */
public enum ApplicationType {
    BRANDED,
    MULTI_EVENT_V2
}
