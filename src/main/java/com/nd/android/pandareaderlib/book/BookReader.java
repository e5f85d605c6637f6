/*
 * Declares sequential reading over a book's bytes: seek to a byte offset, call readLine until it
 * returns null, and close when done; positions are byte offsets, not character indexes.
 */
package com.nd.android.pandareaderlib.book;

import java.io.IOException;

/**
 * A reader over the bytes of a book file, positioned by byte offset.
 */
public interface BookReader {

    /** Byte offset of the next read. */
    long getPosition() throws IOException;

    /** Moves to a byte offset; newCursor drops any buffered state. */
    void seek(long position, boolean newCursor) throws IOException;

    /** File length in bytes. */
    long length() throws IOException;

    /** Reads the next line without its line break, or null at the end. */
    String readLine() throws IOException;

    void close();
}
