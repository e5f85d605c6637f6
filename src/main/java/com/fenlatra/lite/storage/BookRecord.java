/*
 * Turns any book row into this subtype for the book opener.
 */
package com.fenlatra.lite.storage;

/**
 * A book row as the book opener builds and looks it up; see {@link BookRow}.
 */
public class BookRecord extends BookRow {
    public BookRecord() {
    }

    public BookRecord(String absolutePath, String bookId, String siteId, String bookName, String resType,
            String readUrl, long createTime) {
        super(absolutePath, bookId, siteId, bookName, resType, readUrl, createTime);
    }

    public static BookRecord of(BookRow book) {
        if (book == null) {
            return null;
        }
        // An argument that already is a BookRecord comes back as the same object, so changes to
        // the result also change it. Any other row is copied field by field into a new one.
        if (book instanceof BookRecord) {
            return (BookRecord) book;
        }
        return new BookRecord(book.getAbsolutePath(), book.getBookId(), book.getSiteId(), book.getBookName(),
                book.getResType(), book.getReadUrl(), book.getCreateTime());
    }
}
