/*
 * Forgiving text helpers for parsed input: each returns a default or the input itself instead of
 * throwing, and passes null through or maps it to the default.
 */
package com.nd.android.pandareaderlib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Small text helpers of the reader library: number parsing with a default, URL decoding, HTML
 * entity unescaping and whitespace normalising.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** Whether text is null or only whitespace. */
    public static boolean isEmptyText(String text) {
        // trim() removes only characters up to ' ', so a string of full-width spaces does not
        // count as empty here.
        return text == null || text.trim().length() == 0;
    }

    /** The number written in text, or defValue when it is not one. */
    public static int readInt(String text, int defValue) {
        if (text == null) {
            return defValue;
        }
        try {
            // Surrounding whitespace is allowed: " 42 " gives 42. Overflow is not a number here,
            // so "3000000000" gives defValue.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** The number written in text, or defValue when it is not one. */
    public static long readLong(String text, long defValue) {
        if (text == null) {
            return defValue;
        }
        try {
            // As readInt, with the wider long range; "3000000000" parses here.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** URL-decodes UTF-8 text; text that does not decode is returned as it is, null gives null. */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // '+' decodes to a space. A malformed escape such as "%zz" or a trailing "%" throws
            // IllegalArgumentException, which is caught below, and the input is returned as it is.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** Replaces the HTML entities &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;#39; &amp;apos; and &amp;nbsp;. */
    public static String unescape(String text) {
        // Text without '&' holds no entity, so it is returned without any copying.
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        // &amp; is replaced last, so an escaped entity stays literal: the text "&amp;lt;" becomes
        // "&lt;", not "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&apos;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
    }

    /** Trims text and collapses each run of whitespace (including full-width spaces) to one space. */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        // U+3000, the ideographic space, is mapped first because Java's \s does not match it by
        // default. Example: " a" followed by two U+3000 characters and "b " gives "a b".
        return text.replace('\u3000', ' ').replaceAll("\\s+", " ").trim();
    }
}
