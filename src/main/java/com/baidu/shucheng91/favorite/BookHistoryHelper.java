/*
 * Adds three short aliases to HistoryDb. Each forwards directly to an inherited method, so callers
 * open, query and close the history store through this subclass with the same rules.
 */
package com.baidu.shucheng91.favorite;

import com.baidu.shucheng91.favorite.model.BookDetail;

/**
 * Looks up where a book was last read; see {@link HistoryDb}.
 */
public final class BookHistoryHelper extends HistoryDb {
    public BookHistoryHelper() {
    }

    /** Same as {@link #openDatabase()}. */
    public boolean open() {
        return openDatabase();
    }

    /** Same as {@link #closeDatabase()}. */
    public void close() {
        closeDatabase();
    }

    /** The history entry of a book file, or null; same as {@link #getHistoryRecord(String)}. */
    public BookDetail findBook(String filename) {
        return getHistoryRecord(filename);
    }
}
