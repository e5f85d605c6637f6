/*
 * Holds the ranking lines in an ArrayList of RankEntry that stays null until filled; the outer
 * BookInfo is BookInfo.getInstance().
 */
package com.fenlatra.lite.net.response.data;

import com.fenlatra.lite.response.BookInfo;

import java.util.ArrayList;

/**
 * Reply to the ranking request of the search page (action 13104). The parser builds
 * {@link BookInfo.SimpleRecordsResult}, which is one of these.
 */
public class RankResult extends BookInfo.ParseResult {
    public ArrayList<RankEntry> rankList;

    public RankResult() {
        BookInfo.getInstance().super();
    }
}
