package com.nd.android.pandareaderlib.book;

/**
 * A book whose text can be cut out by byte offsets.
 */
public abstract class TextBook {

    /** The text between two byte offsets of the book, or "" when it cannot be read. */
    public abstract String getText(long start, long end);
}
