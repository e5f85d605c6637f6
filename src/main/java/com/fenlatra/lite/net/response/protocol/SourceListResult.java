/*
 * Holds a parsed source list as converted SourceEntry records; BookInfo.CatalogResult fills
 * current and entries from its own wire fields once parsing ends.
 */
package com.fenlatra.lite.net.response.protocol;

import com.fenlatra.lite.response.BookInfo;

import java.util.ArrayList;

/**
 * Reply to the source list of a book (action 13004): the source in use and the others. The
 * parser builds {@link BookInfo.CatalogResult}, which is one of these.
 */
public class SourceListResult extends BookInfo.ParseResult {
    public SourceEntry current;
    public ArrayList<SourceEntry> entries;

    public SourceListResult() {
        // The superclass is an inner class of BookInfo, so this constructor has to name an
        // enclosing instance, and the shared one is used.
        BookInfo.getInstance().super();
    }
}
