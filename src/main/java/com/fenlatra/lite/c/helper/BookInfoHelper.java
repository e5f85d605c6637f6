/*
 * Reads and writes rows in the inner book table through the BookDb singleton. Each method opens
 * the store, makes one call and closes it in finally, and any exception is logged and swallowed.
 */
package com.fenlatra.lite.c.helper;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.fenlatra.lite.storage.BookRow;
import com.fenlatra.lite.storage.BookRecord;
import com.fenlatra.lite.c.store.BookDb;

/**
 * 书城书籍缓存
 */
public final class BookInfoHelper {

    /**
     * Returns null both when the id has no row and when opening or reading fails.
     */
    public static BookRow findBook(String id) {
        BookRow item = null;
        BookDb store = null;
        try {
            store = BookDb.getInstance();
            store.open();
            item = store.getBook(id);
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
        return item;
    }

    /**
     * Looks the row up through getBookByName, then wraps whatever came back, null included, with
     * BookRecord.of.
     */
    public static BookRecord findBookByName(String name) {
        BookRow item = null;
        BookDb store = null;
        try {
            store = BookDb.getInstance();
            store.open();
            item = store.getBookByName(name);
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
        return BookRecord.of(item);
    }

    /**
     * A failed save is only logged, so the caller gets no signal that the book was not stored.
     */
    public static void saveBook(BookRow book) {
        BookDb store = null;
        try {
            store = BookDb.getInstance();
            store.open();
            store.add(book);
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
    }
}
