/*
 * Owns a private DbHelper and works on its syncrecord table directly through the database handle.
 * bind opens the helper and release closes it. Every method returns quietly, or gives -1, while
 * unbound or for a null book id. insertRecord and updateRecord both reset State to 0 and stamp
 * UpdateTime. Since BookId is the primary key, a caller can use a queryStatus result of -1 to
 * choose insert over update.
 */
package com.baidu.shucheng91.common.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.shucheng91.common.db.DbHelper;

/**
 * Keeps, per online book, the reading URL whose progress is to be synced with the server (table
 * "syncrecord" of {@link DbHelper}). {@link #bind(Context)} before use, {@link #release()} after.
 */
public class ProgressSyncer {
    private final DbHelper helper = new DbHelper();

    public ProgressSyncer() {
    }

    public void bind(Context context) {
        helper.open(context);
    }

    public void release() {
        helper.close();
    }

    /** The stored state of a book's record; -1 when there is none. */
    public int queryStatus(String bookId) {
        // -1 stays apart from every stored state, including 0 for waiting.
        if (helper.database == null || bookId == null) {
            return -1;
        }
        Cursor cursor = helper.database.query("syncrecord", new String[] {"State"}, "BookId = ?",
                new String[] {bookId}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /** Stores a book's reading URL, waiting to be synced (state 0). */
    public void insertRecord(String url, String bookId) {
        if (helper.database == null || bookId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("BookId", bookId);
        values.put("Url", url);
        // Milliseconds since the epoch.
        values.put("UpdateTime", System.currentTimeMillis());
        values.put("State", 0);
        // If the book already has a row, the primary key keeps this insert from adding one, and
        // the old URL stays.
        helper.database.insert("syncrecord", null, values);
    }

    /** Replaces a book's reading URL and marks it waiting to be synced again. */
    public void updateRecord(String url, String bookId) {
        if (helper.database == null || bookId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("Url", url);
        values.put("UpdateTime", System.currentTimeMillis());
        values.put("State", 0);
        // Changes nothing if the book has no row yet; insertRecord must have created it.
        helper.database.update("syncrecord", values, "BookId = ?", new String[] {bookId});
    }
}
