package com.fenlatra.lite.c.store;

import com.fenlatra.lite.storage.BookRow;
import com.fenlatra.lite.storage.BookTable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 对BookTable的封装，将不同类型database的api规范化
 */
public abstract class DbSession extends RefCountedDb<BookTable> {

    /**
     * Every method here goes straight to getDatabase(), so callers must hold an open() before
     * using it. This class never opens or closes the table itself.
     */
    public final HashMap<String, BookRow> getAllMap() {
        return getDatabase().getAllBooksMap();
    }

    public final ArrayList<BookRow> getAllList() {
        return getDatabase().getAllBooks();
    }

    public final BookRow getBook(String id) {
        return getDatabase().findBookById(id);
    }

    public final BookRow getBookByName(String name) {
        return getDatabase().findBookByPath(name);
    }

    public final boolean add(BookRow info) {
        return getDatabase().saveBook(info);
    }

    public final boolean remove(String id) {
        return getDatabase().deleteBook(id);
    }

    /** Same as {@link #getAllList()}. */
    public final ArrayList<BookRow> getBooks() {
        return getAllList();
    }

    /** Same as {@link #getAllMap()}: the books keyed by their file path. */
    public final HashMap<String, BookRow> getAll() {
        return getAllMap();
    }

    /** Same as {@link #remove(String)}: forgets the book stored under that file path. */
    public final boolean deleteByPath(String path) {
        return remove(path);
    }
}
