/*
 * Opens a TextFileCursor on a chapter file, either at its start or at a given byte offset; only
 * the offset constructor declares no IOException.
 */
package com.nd.android.pandareaderlib.reader;

import com.nd.android.pandareaderlib.book.TextFileCursor;

import java.io.IOException;

/**
 * Reads one chapter file paragraph by paragraph for the page builder.
 */
public class ChapterReader extends TextFileCursor {

    public ChapterReader(String path) throws IOException {
        super(path);
    }

    public ChapterReader(String path, long offset) {
        super(path, offset);
    }
}
