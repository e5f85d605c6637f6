/*
 * Holds one chapter's names, path, url and text, together with a lazily created TextReader over
 * the chapter file at url. getLoader builds a FileTextReader on first use. getCursor and
 * getPageView cast that same loader to BookCursor and TextBook, so any loader that is set must
 * implement both. readContent reads the whole text once and records its length. release closes the
 * loader and allows another read, and prepare replaces a loader that reports zero length for a
 * non-empty file.
 */
package com.baidu.shucheng91.bookread.text.textpanel.cache;

import com.nd.android.pandareaderlib.reader.FileTextReader;
import com.nd.android.pandareaderlib.reader.TextReader;

import com.nd.android.pandareaderlib.book.BookCursor;
import com.nd.android.pandareaderlib.book.TextBook;
import java.io.IOException;

public final class ChapterData {
    private String content;
    private TextReader loader;
    private long length = 0;
    private int index;
    private String name;
    private String path;
    /**
     * Set by readContent after a read, which blocks a second read until release clears it.
     */
    private boolean reading = false;
    private String title;
    private String url;

    public final void setIndex(int index) {
        this.index = index;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getContent() {
        return this.content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final TextReader getLoader() {
        if (this.loader == null) {
            this.loader = new FileTextReader(this.url, 0L);
        }
        return this.loader;
    }

    public final String readContent() throws IOException {
        String str = "";
        // While reading is set, this returns an empty string instead of reading again, and length
        // keeps its earlier value.
        if (!this.reading) {
            if (this.loader == null) {
                this.loader = new FileTextReader(this.url, 0L);
            }
            this.reading = true;
            str = this.loader.readAll();
            this.length = this.loader.getLength();
        }
        return str;
    }

    public final void release() {
        // Does nothing when no loader was created. The closed loader stays in place; prepare later
        // swaps it for a new one.
        if (this.loader != null) {
            this.reading = false;
            this.loader.close();
        }
    }

    public final void setLoader(TextReader loader) {
        this.loader = loader;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final long getLength() {
        return this.length;
    }

    private String bookId;

    public final String getBookId() {
        return this.bookId;
    }

    public final void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Key of the page snapshot cache: the chapter file and its index.
     */
    public final String getBookKey() {
        // Uses path when it is set, otherwise url. For example, path "ch3" and index 3 give
        // "ch3#3". When both path and url are unset, the result is "null#3".
        return (this.path != null ? this.path : this.url) + "#" + this.index;
    }

    /**
     * The cursor over the chapter file; the loader itself is a TextFileCursor.
     */
    public final BookCursor getCursor() {
        return (BookCursor) getLoader();
    }

    /**
     * The chapter text, cut by byte offsets (notes, copy).
     */
    public final TextBook getPageView() {
        return (TextBook) getLoader();
    }

    /**
     * Opens the loader again if release closed it.
     */
    public final void prepare() throws java.io.IOException {
        TextReader current = getLoader();
        // A reader whose file has a positive size but which reports zero length is treated as
        // closed and is recreated from url.
        if (current.getFile() != null && current.getLength() == 0L
                && current.getFile().length() > 0L) {
            this.loader = new FileTextReader(this.url, 0L);
        }
    }
}
