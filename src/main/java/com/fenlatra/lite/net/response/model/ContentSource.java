/*
 * Four public fields filled after construction; decodeMode is an int that defaults to 0, and regex
 * is a String, not a compiled Pattern.
 */
package com.fenlatra.lite.net.response.model;

import com.fenlatra.lite.response.BookInfo;

/**
 * Reply to a request for another source of a chapter (action 13005): where to fetch the text,
 * the rule that cuts it out, its encoding and how it is decoded. The parser builds
 * {@link BookInfo.SummaryResult}, which is one of these.
 */
public class ContentSource extends BookInfo.ParseResult {
    public String url;
    public String regex;
    public String encoding;
    public int decodeMode;

    public ContentSource() {
        BookInfo.getInstance().super();
    }
}
