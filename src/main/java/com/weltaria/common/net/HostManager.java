/*
 * Gives one base URL per service name from a shared singleton, with a local fallback.
 */
package com.weltaria.common.net;

import com.weltaria.common.RemoteConfig;

/**
 * Base URLs of the SDK's services, from the constant config key "host.&lt;name&gt;" (a system property
 * "weltaria.host.&lt;name&gt;" replaces it); this machine by default. No trailing slash.
 */
public class HostManager {
    private static final HostManager instance = new HostManager();

    public static HostManager getInstance() {
        return instance;
    }

    public String getHost(String name) {
        String host = RemoteConfig.getString("host." + name, "");
        if (host.isEmpty()) {
            host = "http://127.0.0.1";
        }
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }
}
