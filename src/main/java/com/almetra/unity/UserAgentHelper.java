/*
 * Keeps one process-wide user agent: whatever setUserAgent last stored, or null before any call.
 */
package com.almetra.unity;

/**
 * Holds the user agent that Unity sets for WebViewActivity.
 */
public class UserAgentHelper {
    private static String userAgent;

    public static void setUserAgent(String userAgent) {
        UserAgentHelper.userAgent = userAgent;
    }

    public static String getUserAgent() {
        return userAgent;
    }
}
