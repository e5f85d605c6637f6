/*
 * URL-encodes text in a charset the caller names, returning the text unencoded when that charset
 * is not supported; null stays null.
 */
package com.nd.android.pandareaderlib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Text encoding helpers. */
public final class EncodingUtils {

    private EncodingUtils() {
    }

    /** URL-encodes the text in the given charset; an unknown charset leaves it as it is. */
    public static String urlEncode(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            return URLEncoder.encode(text, charset);
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
