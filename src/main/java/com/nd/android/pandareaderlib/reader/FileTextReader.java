/*
 * Opens a TextReader on a file at a byte offset, passing a null path on as the empty string.
 */
package com.nd.android.pandareaderlib.reader;

/**
 * A text reader on a file, positioned at a byte offset. A file that cannot be opened reads as
 * empty.
 */
public class FileTextReader extends TextReader {

    public FileTextReader(String path, long offset) {
        super(path == null ? "" : path, offset);
    }
}
