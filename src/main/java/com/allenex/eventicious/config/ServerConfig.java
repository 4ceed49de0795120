package com.allenex.eventicious.config;

/**
 * Package-private constructor. The host is read from the "server.host" system property when it
 * is set, which tests do to reach their own local server; otherwise it is a loopback address. The
 * other values are fixed at construction.
 */
public final class ServerConfig {

    /**
     * System property holding the base URL of the server, such as "http://127.0.0.1:8080".
     */
    public static final String HOST_PROPERTY = "server.host";

    static final String DEFAULT_HOST = "http://127.0.0.1:8080";

    private final String host;

    private final String apiVersion;

    private final String environment;

    private final String applicationId;

    private final String apiKey;

    ServerConfig() {
        host = System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
        apiVersion = "v1";
        environment = "dev";
        applicationId = "YOUR_APPLICATION_ID";
        apiKey = "YOUR_API_KEY";
    }

    /**
     * Base URL of both the HTTP API and the data store, with scheme and port and no trailing
     * slash.
     */
    public String getHost() {
        return host;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    /**
     * Suffix of the data store's collection names, upper-cased by the caller.
     */
    public String getEnvironment() {
        return environment;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApiKey() {
        return apiKey;
    }
}
