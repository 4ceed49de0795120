/*
 * Fixed push messaging settings: a hub name, a connection string and client ids, all set in the
 * package-private constructor.
 */
package com.allenex.eventicious.config;

public final class MessagingConfig {

    private final String hubName;

    private final String connectionString;

    private final String[] clientIds;

    MessagingConfig() {
        hubName = "notification-hub";
        connectionString = "Endpoint=sb://messaging-namespace.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
        clientIds = new String[]{"android-client"};
    }

    public String[] getClientIds() {
        // Returns the field's own array, so changes a caller makes to it are seen by every later
        // caller.
        return clientIds;
    }

    public String getHubName() {
        return hubName;
    }

    public String getConnectionString() {
        return connectionString;
    }
}
