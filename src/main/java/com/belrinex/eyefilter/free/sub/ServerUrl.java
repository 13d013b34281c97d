/*
 * Reads the property on every call, so a value set or cleared between calls applies at once.
 */
package com.belrinex.eyefilter.free.sub;

/**
 * The system property "eyefilter.server" (e.g. http://127.0.0.1:8080) points the app's fixed
 * https addresses at another server: it replaces their scheme and host. Unset, an address stays.
 */
public class ServerUrl {

    public static String of(String url) {
        String server = System.getProperty("eyefilter.server");
        if (server == null || "".equals(server)) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
