/*
 * Immutable pair of a chapter title and its start offset; a null title is stored as empty.
 */
package com.nd.android.pandareaderlib.parser.umd;

/**
 * One chapter of a UMD book: its title and where it starts (a byte offset into the unpacked
 * text for text books, a picture index for comics).
 */
public class UmdChapter {
    private final String title;
    private final long offset;

    public UmdChapter(String title, long offset) {
        this.title = title == null ? "" : title;
        // Kept as given; for text books UmdLoader has already converted it to a byte offset in the
        // UTF-8 file.
        this.offset = offset;
    }

    public String getTitle() {
        return title;
    }

    public long getOffset() {
        return offset;
    }
}
