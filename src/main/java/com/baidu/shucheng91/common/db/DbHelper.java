/*
 * Wraps one SQLite file through the nested OpenHelper. open builds the helper on the application
 * context and caches the writable handle in the public database field, which subclasses and
 * ProgressSyncer query directly. Most writes check database for null and do nothing while closed,
 * but insertChapter, beginTransaction and setTransactionSuccessful need it open. Chapter names are
 * stored with null turned into "" everywhere, so reads and writes match the same rows. The
 * transaction methods let a batch of insertChapter calls run as one unit, closed by
 * endTransaction.
 */
package com.baidu.shucheng91.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reader's own bookkeeping database: the chapter-split state of books ("chaptersplitstate":
 * _id, AbsoluteFileName, ChapterName, State, ChapterCount), the chapters found in books
 * ("chapters": AbsoluteFileName, ChapterTitle, Offset, ChapterName, Percent) and the reading progress waiting to be synced ("syncrecord"). Open it with
 * {@link #open(Context)} before use and {@link #close()} it after; {@link #database} is the open
 * handle.
 */
public class DbHelper {
    static final String NAME = "reader_data.db";
    /**
     * A higher VERSION makes onUpgrade drop and recreate every table.
     */
    static final int VERSION = 1;

    /** The open database; null while closed. */
    public SQLiteDatabase database;
    private OpenHelper helper;

    public DbHelper() {
    }

    public synchronized void open(Context context) {
        // A second open is a no-op while the handle is open; once it has been closed, a new helper
        // replaces the old one.
        if (database != null && database.isOpen()) {
            return;
        }
        // The application context keeps the helper from holding an activity; the given context is
        // used when there is none.
        helper = new OpenHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        // On first use this creates the tables through onCreate; it can throw if the file cannot
        // be opened.
        database = helper.getWritableDatabase();
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
        }
        // Both are cleared, so the null checks see the helper as closed and the next open builds a
        // new helper.
        helper = null;
        database = null;
    }

    /** Stores the split state (and chapter count) of one chapter of a book. */
    public void updateSplitState(String path, String chapterName, int state, int count) {
        if (database == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("State", state);
        values.put("ChapterCount", count);
        // Update first and insert only when no row matched, keeping one row per path and chapter
        // name. The first call inserts and later calls only change State and ChapterCount; the
        // table has no unique constraint to do this.
        int rows = database.update("chaptersplitstate", values, "AbsoluteFileName = ? and ChapterName = ?",
                new String[] {path, chapterName == null ? "" : chapterName});
        if (rows == 0) {
            // The key columns are needed only for the insert, since the update matched on them.
            values.put("AbsoluteFileName", path);
            values.put("ChapterName", chapterName == null ? "" : chapterName);
            database.insert("chaptersplitstate", null, values);
        }
    }

    public void beginTransaction() {
        // Needs an open database; there is no null check.
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        // Checking inTransaction makes a call without a matching begin, or after close, do
        // nothing. On Android, ending without setTransactionSuccessful rolls the changes back.
        if (database != null && database.inTransaction()) {
            database.endTransaction();
        }
    }

    /** Stores one chapter found in a book: its title, where it starts and at what percent. */
    public void insertChapter(String path, String title, long offset, String chapterName, int percent) {
        // No null check; this needs an open database.
        ContentValues values = new ContentValues();
        values.put("AbsoluteFileName", path);
        values.put("ChapterTitle", title);
        values.put("Offset", offset);
        values.put("ChapterName", chapterName == null ? "" : chapterName);
        values.put("Percent", percent);
        database.insert("chapters", null, values);
    }

    /** Forgets the chapters found in a book. */
    public void deleteChapters(String path) {
        if (database != null) {
            database.delete("chapters", "AbsoluteFileName = ?", new String[] {path});
        }
    }

    /** Forgets the chapters found in one chapter (file entry) of a book. */
    public void deleteChapters(String path, String chapterName) {
        if (database != null) {
            database.delete("chapters", "AbsoluteFileName = ? and ChapterName = ?",
                    new String[] {path, chapterName == null ? "" : chapterName});
        }
    }

    /** The split state of one chapter of a book; 0 when none is stored. */
    public int querySplitState(String path, String chapterName) {
        if (database == null) {
            return 0;
        }
        Cursor cursor = database.query("chaptersplitstate", new String[] {"State"},
                "AbsoluteFileName = ? and ChapterName = ?", new String[] {path, chapterName == null ? "" : chapterName},
                null, null, null);
        try {
            // A missing row and a stored state of 0 read the same.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            // The cursor is closed in finally even if reading it throws.
            cursor.close();
        }
    }

    /**
     * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
     * below VERSION.
     */
    static final class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table chaptersplitstate (_id integer primary key autoincrement, AbsoluteFileName text,"
                    + " ChapterName text, State integer, ChapterCount integer)");
            db.execSQL("create table chapters (AbsoluteFileName text, ChapterTitle text, Offset integer,"
                    + " ChapterName text, Percent integer)");
            // BookId is the primary key, so a second insert for the same book adds no row.
            db.execSQL("create table syncrecord (BookId text primary key, Url text, UpdateTime integer, State integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading discards all stored data before the tables are recreated.
            db.execSQL("drop table if exists chaptersplitstate");
            db.execSQL("drop table if exists chapters");
            db.execSQL("drop table if exists syncrecord");
            onCreate(db);
        }
    }
}
