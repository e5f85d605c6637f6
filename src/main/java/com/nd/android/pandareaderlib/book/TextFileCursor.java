/*
 * Adds no behavior of its own; both constructors pass the path, and optionally a starting offset,
 * to TextBookReader.
 */
package com.nd.android.pandareaderlib.book;

import java.io.IOException;

/**
 * The cursor TextDraw moves over a chapter file.
 */
public class TextFileCursor extends TextBookReader {

    public TextFileCursor(String path) throws IOException {
        super(path);
    }

    public TextFileCursor(String path, long offset) {
        super(path, offset);
    }
}
