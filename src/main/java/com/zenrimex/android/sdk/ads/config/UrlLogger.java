/*
 * Keeps the last URL passed to setLogUrl in one static field shared by the whole process, and
 * getLogUrl returns it as stored.
 */
package com.zenrimex.android.sdk.ads.config;

/**
 * Where reports go: the log URL the config names.
 */
public final class UrlLogger {
    private static String logUrl = "";

    private UrlLogger() {
    }

    public static void setLogUrl(String url) {
        logUrl = url;
    }

    public static String getLogUrl() {
        return logUrl;
    }
}
