/*
 * Both fields start null and are filled after construction; the outer BookInfo comes from
 * BookInfo.getInstance().
 */
package com.fenlatra.lite.net.response.data;

import com.fenlatra.lite.response.BookInfo;

import java.util.ArrayList;

/**
 * Reply to the related-search request (action 13102): the book that matches exactly (if any)
 * and the related searches. The parser builds {@link BookInfo.TaggedRecordsResult}, which is one
 * of these.
 */
public class RelateResult extends BookInfo.ParseResult {
    /**
     * Null unless a reply sets it.
     */
    public BookInfo exactBook;
    public ArrayList<RelateEntry> relateList;

    public RelateResult() {
        BookInfo.getInstance().super();
    }
}
