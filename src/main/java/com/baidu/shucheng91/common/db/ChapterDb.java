/*
 * Adds chapter queries and deletions to DbHelper through the inherited database handle, so open
 * must have run first.
 */
package com.baidu.shucheng91.common.db;

import android.database.Cursor;

/**
 * The chapters found in books and their split state (see {@link DbHelper}).
 */
public class ChapterDb extends DbHelper {
    public ChapterDb() {
    }

    /**
     * The chapters found in one chapter of a book, in stored order. Columns: 0 AbsoluteFileName,
     * 1 ChapterTitle, 2 Offset, 3 ChapterName, 4 ChapterName again (as Extra), 5 Percent.
     */
    public Cursor queryChapters(String path, String chapterName) {
        // database is used here without a null check, so a closed helper fails. A null chapter
        // name matches the "" that insertChapter stores, and ordering by rowid returns rows in
        // insertion order.
        return database.query("chapters",
                new String[] {"AbsoluteFileName", "ChapterTitle", "Offset", "ChapterName", "ChapterName AS Extra", "Percent"},
                "AbsoluteFileName = ? and ChapterName = ?", new String[] {path, chapterName == null ? "" : chapterName},
                null, null, "rowid");
    }

    /** Same as {@link #querySplitState(String, String)}. */
    public int queryStatus(String path, String chapterName) {
        // Gives 0 when the helper is closed or no row exists.
        return querySplitState(path, chapterName);
    }

    /** Forgets the chapters found in a book. */
    public void removeBookChapters(String path) {
        deleteChapters(path);
    }

    /** Forgets the split state of a book. */
    public void removeBookRecords(String path) {
        if (database != null) {
            // Removes the split state of every chapter name of the book. The chapters table is
            // untouched; removeBookChapters clears that.
            database.delete("chaptersplitstate", "AbsoluteFileName = ?", new String[] {path});
        }
    }
}
