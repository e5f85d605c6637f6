/*
 * Forwards open, isOpen, close and updateChapterName straight to HistoryDb, so each call follows
 * the same rules as the inherited method. HistoryOpener uses it to record which entry of a zip
 * archive was opened as an image.
 */
package com.baidu.shucheng91.favorite;

/**
 * The reading-history store under the short names some callers use; see {@link HistoryDb}.
 */
public final class HistoryDatabase extends HistoryDb {
    public HistoryDatabase() {
    }

    /** Same as {@link #openDatabase()}. */
    public boolean open() {
        return openDatabase();
    }

    /** Same as {@link #isDatabaseOpen()}. */
    public boolean isOpen() {
        return isDatabaseOpen();
    }

    /** Same as {@link #closeDatabase()}. */
    public void close() {
        closeDatabase();
    }

    /** Marks the entry of a file (and chapter) as just read; same as {@link #updateReadTime}. */
    public boolean updateChapterName(String filename, String chapterName) {
        return updateReadTime(filename, chapterName);
    }
}
