/*
 * Works out a book's type lazily through a full UmdLoader.load and caches the answer.
 */
package com.nd.android.pandareaderlib.parser.umd;

import com.nd.android.pandareaderlib.util.ErrorLogger;

/**
 * A UMD book file, for callers that only need its type. Since a text book is read from its
 * unpacked text, asking the type of a text book also unpacks the text when it is missing.
 */
public class UmdFile {
    private final String path;
    /**
     * -1 means not asked yet; once it is 0, 1 or 2 it is never computed again, so a failure is not
     * retried.
     */
    private int type = -1;

    public UmdFile(String path) {
        this.path = path;
    }

    /** 1 text, 2 comic, 0 when the file is no readable UMD book. */
    public int getType() {
        if (type < 0) {
            try {
                // The filled info is thrown away and only the type is kept, but a text book's text
                // file is still written.
                type = UmdLoader.load(path, new UmdBookInfo());
            } catch (Exception e) {
                ErrorLogger.error(e);
                type = 0;
            }
        }
        return type;
    }

    public String getPath() {
        return path;
    }
}
