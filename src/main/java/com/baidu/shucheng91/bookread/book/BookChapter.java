/*
 * Mutable holder for one chapter's title and URL; both start null and change only through the
 * setters.
 */
package com.baidu.shucheng91.bookread.book;

public final class BookChapter {

    private String title = null;

    private String url = null;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}
