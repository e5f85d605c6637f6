/*
 * Adds nothing to TextBookReader; the constructor passes the path and a file mode string through
 * unchanged.
 */
package com.nd.android.pandareaderlib.io;

import com.nd.android.pandareaderlib.book.TextBookReader;

import java.io.IOException;

/**
 * Read access to a text file by byte offsets, for the chapter splitter.
 */
public class RandomFile extends TextBookReader {

    public RandomFile(String path, String mode) throws IOException {
        super(path, mode);
    }
}
