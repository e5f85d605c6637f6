/*
 * Holds at most one TextBookReader over path together with a start offset. search() opens the
 * reader and moves it to a paragraph boundary near the offset, readNext() opens it on demand and
 * returns one line per call, and close() drops it so the next call opens afresh.
 */
package com.nd.android.pandareaderlib.search;

import com.nd.android.pandareaderlib.book.TextBookReader;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.io.IOException;

/**
 * Feeds a text file paragraph by paragraph to the in-book search, from a byte offset on.
 * getPosition() read before readNext() gives the byte offset where the returned text starts.
 */
public final class TextSearcher {
    private final String path;
    private long offset;
    private TextBookReader reader;

    public TextSearcher(String path, long offset) {
        this.path = path;
        this.offset = offset;
    }

    /** Opens the file at the start offset. */
    public void search() throws IOException {
        // Closing first means calling search() again never leaves an earlier reader open.
        close();
        reader = new TextBookReader(path);
        if (offset > 0) {
            reader.seek(offset, true);
            // Start at the paragraph that holds the offset.
            reader.toPrevParagraph();
            // If stepping back did not end at getOffset(), move forward a paragraph; if that
            // passes the requested offset, step back once more, since starting after the offset
            // would skip the text that holds it.
            if (reader.getPosition() != reader.getOffset()) {
                reader.toNextParagraph();
            }
            if (reader.getPosition() > offset) {
                reader.toPrevParagraph();
            }
        }
    }

    /**
     * Moves to another offset; reopen also reopens the file.
     */
    public void setOffset(long offset, boolean reopen) throws IOException {
        this.offset = offset;
        // Without an open reader there is nothing to seek, so the file is opened at the new offset
        // instead.
        if (reopen || reader == null) {
            search();
        } else {
            reader.seek(offset, true);
        }
    }

    public long getPosition() {
        // Before the file is opened, the start offset is reported, so getPosition() already means
        // something ahead of the first readNext().
        return reader == null ? offset : reader.getPosition();
    }

    /** The next paragraph, or null at the end of the file. */
    public String readNext() throws IOException {
        // Lazy open: readNext() works even if search() was never called.
        if (reader == null) {
            search();
        }
        return reader.readLine();
    }

    public void close() {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
                ErrorLogger.debug(e);
            }
            reader = null;
        }
    }
}
