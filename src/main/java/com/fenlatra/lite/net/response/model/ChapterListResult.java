/*
 * Wraps a ChapterList together with the source it came from. All four fields are public and start
 * null, and the outer BookInfo is BookInfo.getInstance().
 */
package com.fenlatra.lite.net.response.model;

import com.fenlatra.lite.response.BookInfo;

/**
 * Reply to a chapter-list request (action 13001) as the chapter cache reads it: the source's
 * name, id and URL and the chapter list. The parser builds {@link BookInfo.SceneGroupResult},
 * which is one of these.
 */
public class ChapterListResult extends BookInfo.ParseResult {
    public String sourceName;
    public String sourceId;
    public String sourceUrl;
    public ChapterList list;

    public ChapterListResult() {
        BookInfo.getInstance().super();
    }
}
