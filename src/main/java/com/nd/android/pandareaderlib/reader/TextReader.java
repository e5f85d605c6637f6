/*
 * Forwards a path, with or without a starting byte offset, to TextChapterReader; only the offset
 * form is free of a checked IOException.
 */
package com.nd.android.pandareaderlib.reader;

import java.io.IOException;

/**
 * A chapter reader whose whole text can be read at once.
 */
public class TextReader extends TextChapterReader {

    public TextReader(String path) throws IOException {
        super(path);
    }

    public TextReader(String path, long offset) {
        super(path, offset);
    }
}
