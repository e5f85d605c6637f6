/*
 * Checks that a string parses as a java.net.URL whose protocol is http or https, in any letter
 * case. Every failure is reported as IllegalArgumentException, and a parse failure keeps its
 * MalformedURLException as the cause.
 */
package com.baidu.shucheng91.download;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Checks a request URL before a downloader starts it.
 */
final class UrlValidator {
    private UrlValidator() {
    }

    /** Throws IllegalArgumentException unless url is a well-formed http or https URL. */
    static void validate(String url) {
        try {
            String protocol = new URL(url).getProtocol();
            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                throw new IllegalArgumentException("not an http URL: " + url);
            }
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("malformed URL: " + url, e);
        }
    }
}
