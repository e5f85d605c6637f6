/*
 * Imports local book files into the external book table and reads single rows back from it. Each
 * call brackets its work with open and close on the shared BookInfoDb singleton so its reference
 * count returns to where it started.
 */
package com.fenlatra.lite.c.helper;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.shucheng.bookread.BookOpener;
import com.fenlatra.lite.storage.BookRow;
import com.fenlatra.lite.c.store.BookInfoDb;

import java.io.File;
import java.util.ArrayList;

/**
 * 导入本地书籍
 */
public final class BookImporter {
    /**
     * Each file is turned into a row by BookOpener.buildBookInfo and stored with add. A null or
     * empty list only opens and closes the store. An exception on one file ends the loop, and
     * files before it have already been passed to add.
     */
    public static void importBooks(ArrayList<File> items) {
        BookInfoDb store = null;
        try {
            store = BookInfoDb.getInstance();
            store.open();
            if (items != null && !items.isEmpty()) {
                for (File item : items) {
                    store.add(BookOpener.buildBookInfo(item));
                }
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
    }

    public static BookRow getBook(String name) {
        BookRow item = null;
        BookInfoDb store = null;
        try {
            store = BookInfoDb.getInstance();
            // open raises the count before opening the database, so the close in finally keeps the
            // count balanced even when open itself throws.
            store.open();
            item = store.getBook(name);
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
        return item;
    }
}
