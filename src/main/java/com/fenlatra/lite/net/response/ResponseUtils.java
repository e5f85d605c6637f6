/*
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
package com.fenlatra.lite.net.response;

/**
 * Small helpers for values taken from protocol replies.
 */
public final class ResponseUtils {
    private ResponseUtils() {
    }

    /** A URL as sent by the server, made usable: trimmed, HTML-escaped ampersands restored; null becomes "". */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return "";
        }
        // Example: " a?x=1&amp;y=2 " becomes "a?x=1&y=2".
        return url.trim().replace("&amp;", "&");
    }
}
