/*
 * Holds the top panel's recommendations in one list owned by this object.
 */
package com.fenlatra.lite.ui.follow;

import com.fenlatra.lite.net.response.model.RecommendBook;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommendations of the bookshelf top panel.
 */
public final class RecommendList {
    private final List<RecommendBook> books;

    public RecommendList(List<RecommendBook> books) {
        // Kept as a mutable list: the fragment appends later results and drops shelf books.
        this.books = books != null ? new ArrayList<RecommendBook>(books) : new ArrayList<RecommendBook>();
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it are seen by every
     * holder of this object.
     */
    public List<RecommendBook> getBooks() {
        return books;
    }
}
