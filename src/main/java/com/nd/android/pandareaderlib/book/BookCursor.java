/*
 * Declares the cursor side of a book file: a byte position that can be set, read and moved by
 * whole paragraphs, plus the file itself, its byte length and the offset where its text begins.
 */
package com.nd.android.pandareaderlib.book;

import java.io.File;
import java.io.IOException;

/**
 * A byte-offset cursor over a text file that moves by paragraphs.
 */
public interface BookCursor {

    void seek(long position, boolean newCursor) throws IOException;

    long getPosition() throws IOException;

    long getLength() throws IOException;

    File getFile();

    /** Byte offset where the text starts (after a byte order mark). */
    long getOffset();

    /** Moves to the start of the paragraph before the current position. */
    void toPrevParagraph() throws IOException;

    /** Moves to the start of the paragraph after the current position. */
    void toNextParagraph() throws IOException;
}
