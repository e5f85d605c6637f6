/*
 * Passes a path, and optionally a starting byte offset, straight to ChapterReader, adding no state
 * or behaviour of its own.
 */
package com.nd.android.pandareaderlib.reader;

import java.io.IOException;

/**
 * A chapter reader of plain text; getCharsetCode() tells its encoding.
 */
public class TextChapterReader extends ChapterReader {

    public TextChapterReader(String path) throws IOException {
        super(path);
    }

    public TextChapterReader(String path, long offset) {
        super(path, offset);
    }
}
