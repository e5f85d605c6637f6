/*
 * Base holder for parsed replies; the parser fills its public fields, then calls finishParsing
 * once to derive the flags and the notice texts.
 */
package com.fenlatra.lite.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Common part of every parsed protocol reply: whether the server answered with a usable body,
 * its message and code, and the notices sent after the body. {@link BookInfo.ParseResult} and
 * all typed results built by {@link ResponseParser} extend it.
 */
public class ParseResult implements Serializable {
    /** True unless the parser found no usable body; the parser sets false on failure. */
    public boolean success = true;
    public String message;
    public String code;
    public ArrayList<BookInfo.Notice> notices;
    /** Set once a typed reply has been parsed; false for a failed reply. */
    public boolean result;
    /** Same as {@link #result}. */
    public boolean parsed;

    /**
     * Called by ResponseParser once the body and its notices have been read. A result that a
     * caller reads under other field names copies its values across here.
     */
    protected void onParsed() {
    }

    final void finishParsing() {
        // Both flags just mirror success, so a reply marked failed ends with result and parsed
        // both false.
        result = success;
        parsed = success;
        if (notices != null) {
            for (BookInfo.Notice notice : notices) {
                if (notice != null && notice.text == null) {
                    // A notice without text takes its title, or its content when the title is null
                    // or empty; a notice that already has text keeps it, and null entries are
                    // skipped.
                    notice.text = notice.title != null && notice.title.length() > 0 ? notice.title : notice.content;
                }
            }
        }
        // Runs last so that overrides see the final flags and the filled notice texts.
        onParsed();
    }
}
