package com.koushikdutta.async.http;

/**
 * Stand-in setting (no library counterpart): when the system property ppob.server
 * (e.g. http://127.0.0.1:8080) is set, every request goes to that scheme, host and port,
 * keeping the URL's path and query. Unset, the URL is used as written.
 */
public class ServerSetting {

    public static String rewrite(String url) {
        String s = System.getProperty("ppob.server");
        if (s == null || s.isEmpty()) return url;
        int p = s.indexOf('/', s.indexOf("://") + 3);
        if (p >= 0) s = s.substring(0, p);
        int i = url.indexOf("://");
        if (i < 0) return s + url;
        p = url.indexOf('/', i + 3);
        return p < 0 ? s : s + url.substring(p);
    }
}
