/*
 * Top-level name for the BookInfo.BookConfig settings reply, made on the shared BookInfo as its
 * enclosing instance; LayoutResult extends it.
 */
package com.fenlatra.lite.response;

/**
 * The app-page settings the server sends at start (page URLs, timeout) as the main pages keep
 * them.
 */
public class BookConfig extends BookInfo.BookConfig {
    public BookConfig() {
        BookInfo.getInstance().super();
    }
}
