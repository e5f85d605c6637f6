/*
 * Serializable holder for the BookListItem models handed to the list. fromList shares the caller's
 * list rather than copying it, so later changes show through both.
 */
package com.fenlatra.lite.ui.book;

import java.io.Serializable;
import java.util.List;

/**
 * Class represents list of book items.
 */
public final class BookItemList implements Serializable {
    public static BookItemList fromList(List<BookListItem> source) {
        final BookItemList result = new BookItemList();
        result.items = source;
        return result;
    }

    /**
     * Ignored while no list is set, as after the implicit constructor or fromList(null).
     */
    public final void addItem(BookListItem item) {
        if (items != null) {
            items.add(item);
        }
    }

    private List<BookListItem> items;

    public final List<BookListItem> getItems() {
        return items;
    }

    /**
     * Reports 0 when no list is set.
     */
    public final int size() {
        return items != null ? items.size() : 0;
    }
}
