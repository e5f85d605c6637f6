/*
 * Static-only path lookup. The private constructor blocks instances, and getBookPath passes the
 * book id straight through.
 */
package com.melmemex.shucheng.bookread.chaptercache;

/**
 * Where an online book's shelf file lives; the same path as BookCacheHelper.getBookFilePath.
 */
public final class BookPaths {

    private BookPaths() {
    }

    public static String getBookPath(String bookId) {
        return BookCacheHelper.getBookFilePath(bookId);
    }
}
