/*
 * Collects book ids during one chapter check; the loader adds them, and callers read them once it
 * returns.
 */
package com.fenlatra.lite.ui.follow;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a chapter-update check: the ids of the online books that got new chapters.
 */
public final class UpdateResult {
    /**
     * Ids keep the order in which they were added.
     */
    private final List<String> updatedBooks = new ArrayList<String>();

    final void addUpdatedBook(String bookId) {
        updatedBooks.add(bookId);
    }

    public final boolean hasUpdate() {
        return !updatedBooks.isEmpty();
    }

    /**
     * Returns the live list, not a copy.
     */
    public final List<String> getUpdatedBooks() {
        return updatedBooks;
    }
}
