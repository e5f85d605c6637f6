/*
 * Public fields filled after construction: author stays null unless set, and books holds only this
 * page's BookInfo items, so total can be larger than books.size().
 */
package com.fenlatra.lite.net.response.model;

import com.fenlatra.lite.response.BookInfo;

import java.util.ArrayList;

/**
 * Reply to a store search (actions 13105 and 13106) as the search page reads it: status, number
 * of matches, the author matched (if any) and the books of this page. The parser builds
 * {@link BookInfo.NestedTableResult}, which is one of these.
 */
public class SearchResponse extends BookInfo.ParseResult {
    public int status;
    public int total;
    public AuthorInfo author;
    public ArrayList<BookInfo> books;

    public SearchResponse() {
        BookInfo.getInstance().super();
    }
}
