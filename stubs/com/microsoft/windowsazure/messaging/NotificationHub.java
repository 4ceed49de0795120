/*
 * Plain stand-in for the Azure notification hub client (com.microsoft.windowsazure.messaging), a
 * push service that no package registry serves and these machines cannot reach. Registrations are
 * kept in this process, per hub, where a test can read them, and each is printed with its tags.
 */
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Registers a push token under tags with one hub.
 */
public class NotificationHub {

    private static final Map<String, Map<String, Set<String>>> hubs = new HashMap<>();

    private final String notificationHubPath;

    public NotificationHub(final String notificationHubPath, final String connectionString, final Context context) {
        this.notificationHubPath = notificationHubPath;
    }

    /**
     * Registers the token under the tags, beside any registration it has.
     */
    public void register(final String pnsHandle, final String... tags) {
        synchronized (hubs) {
            registrations(notificationHubPath).computeIfAbsent(pnsHandle, handle -> new LinkedHashSet<>())
                    .addAll(Arrays.asList(tags));
        }
        System.out.println("Hub " + notificationHubPath + ": " + pnsHandle + " registered with tags " + Arrays.toString(tags));
    }

    /**
     * Drops every registration of the token.
     */
    public void unregisterAll(final String pnsHandle) {
        synchronized (hubs) {
            registrations(notificationHubPath).remove(pnsHandle);
        }
    }

    /**
     * The tags the token is registered under in the hub, empty when it is not registered.
     */
    public static Set<String> getRegisteredTags(final String notificationHubPath, final String pnsHandle) {
        synchronized (hubs) {
            final Set<String> tags = registrations(notificationHubPath).get(pnsHandle);
            return tags == null ? Collections.emptySet() : new LinkedHashSet<>(tags);
        }
    }

    private static Map<String, Set<String>> registrations(final String notificationHubPath) {
        return hubs.computeIfAbsent(notificationHubPath, path -> new HashMap<>());
    }
}
