/*
 * Builds javascript: URLs that call a page function with one string argument, escaping that
 * argument so it stays inside a single-quoted JavaScript literal; the access subclasses load these
 * URLs into the web view to answer the page.
 */
package com.fenlatra.lite.webkit.js;

import com.fenlatra.lite.webkit.JavaScript;

import java.util.Locale;

/**
 * Provides extremely simple standard methods to be implemented by JavaScript interfaces.
 */
public abstract class AbsAccess implements JavaScript {
    /**
     * Return a string format as {@code "javascript:functionName('jsonData')"}.
     *
     * @param functionName the JavaScript function name.
     * @param data         the JavaScript Object Notation value.
     */
    public String buildJavaScriptCallBack(String functionName, String data) {
        return String.format(Locale.getDefault(), "javascript:%1$s('%2$s')", functionName, escapeStringLiteral(data));
    }

    /**
     * Return the specified value written as the content of a JavaScript string literal.
     *
     * @param value the value to write, may be null.
     */
    private static String escapeStringLiteral(String value) {
        if (value == null) {
            // Null passes through unchanged, and String.format then writes the word null inside
            // the quotes.
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c == '&' || c == 0x7f || c == '\u2028' || c == '\u2029') {
                builder.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
