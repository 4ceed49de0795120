/*
 * Builds the screen key for an event's React Native component. It returns null when the subtitle,
 * the settings block, the Android URL or the module name is missing.
 */
package com.allenex.eventicious.services.components;

import com.allenex.eventicious.api.events.components.ReactNativeComponent;
import com.allenex.eventicious.ui.common.ScreenKey;
import com.allenex.eventicious.ui.react.ReactKey;

public final class ReactKeyFactory extends EventComponent<ReactNativeComponent> {
    public ReactKeyFactory(final long eventId, final ReactNativeComponent settings) {
        super(eventId, settings);
    }

    @Override
    public ScreenKey getScreen() {
        final String subtitle = getSubtitle();

        // A null subtitle gives no screen, even though the subtitle is never passed to the key.
        if (subtitle == null) {
            return null;
        }

        final ReactNativeComponent.Settings settings = this.settings.getSettings();

        if (settings == null) {
            return null;
        }

        final String androidUrl = settings.getAndroidUrl();
        final String moduleName = settings.getModuleName();

        if (androidUrl == null || moduleName == null) {
            return null;
        }

        // A missing name becomes an empty string, so ReactKey always receives a non-null name;
        // type and props pass through as given.
        final String componentName = getName();

        return new ReactKey(
                componentName == null ? "" : componentName,
            settings.getType(),
            androidUrl,
            moduleName,
            settings.getProps()
        );
    }
}
