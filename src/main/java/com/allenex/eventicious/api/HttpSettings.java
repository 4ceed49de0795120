package com.allenex.eventicious.api;

import java.io.File;

/**
 * Where ApiClient sends the event platform's API requests: host, such as
 * "http://127.0.0.1:8080", and API version give the root host/api/version/. The HTTP cache lives
 * in cacheDir.
 */
public final class HttpSettings {

    private String host;

    private String apiVersion;

    private File cacheDir;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }
}
