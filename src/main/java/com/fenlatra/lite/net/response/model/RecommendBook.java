/*
 * Public Serializable fields with no constructor declared, so the default constructor leaves every
 * field null until parsing fills it.
 */
package com.fenlatra.lite.net.response.model;

import java.io.Serializable;

/**
 * One book recommended for the top panel of the bookshelf (parsed from the recommendation reply).
 */
public class RecommendBook implements Serializable {
    public String bookId;
    public String siteId;
    public String name;
    /**
     * Author key of the book; the shelf drops recommendations whose author matches a shelf book.
     */
    public String author;
    public String coverUrl;
    public String detailUrl;
}
