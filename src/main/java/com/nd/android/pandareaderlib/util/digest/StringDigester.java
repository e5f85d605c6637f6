/*
 * Wraps the static Digester.digest for callers that need an instance, turning a null result into
 * the empty string.
 */
package com.nd.android.pandareaderlib.util.digest;

import common.lib.crypto.hash.digest.Digester;

/**
 * Turns a string into a fixed-length key (lower-case hex MD5), for cache file names.
 */
public final class StringDigester {
    public StringDigester() {
    }

    /** The hex MD5 of text; "" for null. */
    public String digest(String text) {
        String value = Digester.digest(text);
        return value == null ? "" : value;
    }
}
