/*
 * Keeps per-book update state in one SQLite table, "updateinfo", inside the "UpdateDB" database,
 * with one row per bookID. open must run first: it gets the database through DbUtils and creates
 * the table if it is absent. Every later read or write checks that db is set and open, and
 * otherwise does nothing. Queries build their SQL text by concatenation, pass string values
 * through the inherited quote helper, and map each row to an UpdateInfo through fromCursor.
 * Failures are printed and returned as false, an empty map or null rather than thrown, and close
 * releases the database.
 */
package com.fenlatra.lite.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 更新信息的存储空间
 *
 */
public final class UpdateDao extends BaseDatabase {

    /**
     * Column names in table order. Each name's index is also the position fromCursor reads, so
     * reordering this array or the create statement breaks row mapping.
     */
    private static final String[] columns = new String[]{
            "bookID",
            "siteID",
            "lastChapterId",
            "lastChapterName",
            "lastUpdateTime",
            "lastUpdateDesc",
            "newUpdate",
            "newChapterCount"
    };

    /**
     * Only checked for null in open; it is never passed to DbUtils.
     */
    private Context context;
    /**
     * Null until open runs with a non-null context; each open call assigns it again.
     */
    private SQLiteDatabase db;

    public UpdateDao(Context context) {
        this.context = context;
    }

    @Override
    public boolean open() {
        // Starts true, so a null context returns true although no database was opened; later calls
        // then do nothing because db stays null.
        boolean isSucc = true;
        try {
            if (context != null) {
                db = DbUtils.openDatabase("UpdateDB", null);
                StringBuilder sb = new StringBuilder();
                // SQLite takes column affinity from the type name: varchar gives text, int gives
                // integer, and "long" matches no keyword, so those columns get numeric affinity.
                // Because bookID is the primary key, save's insert or replace overwrites an
                // existing book's row.
                sb.append("create table if not exists")
                        .append(" ").append("updateinfo")
                        .append("(")
                        .append(UpdateDao.columns[0]).append(" ").append("varchar").append(" ").append("primary key")
                        .append(",")
                        .append(UpdateDao.columns[1]).append(" ").append("varchar")
                        .append(",")
                        .append(UpdateDao.columns[2]).append(" ").append("long")
                        .append(",")
                        .append(UpdateDao.columns[3]).append(" ").append("varchar")
                        .append(",")
                        .append(UpdateDao.columns[4]).append(" ").append("long")
                        .append(",")
                        .append(UpdateDao.columns[5]).append(" ").append("varchar")
                        .append(",")
                        .append(UpdateDao.columns[6]).append(" ").append("int")
                        .append(",")
                        .append(UpdateDao.columns[7]).append(" ").append("long")
                        .append(")")
                        .append(";");
                db.execSQL(sb.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isSucc = false;
        }
        return isSucc;
    }

    /**
     * Returns every row keyed by bookID. An empty map can mean no rows, a closed database or a
     * failure, and callers cannot tell these apart.
     */
    public HashMap<String, UpdateInfo> getAll() {
        Cursor cursor = null;
        HashMap<String, UpdateInfo> map = new HashMap<>();
        try {
            if (db != null && db.isOpen()) {
                StringBuilder sb = new StringBuilder();
                sb.append("select")
                        .append(" ")
                        .append("*")
                        .append(" ")
                        .append("from")
                        .append(" ")
                        .append("updateinfo")
                        .append(";")
                ;
                cursor = db.rawQuery(sb.toString(), null);
                // Walks exactly getCount rows after moveToFirst, advancing once per pass, rather
                // than looping on the result of moveToNext.
                if (cursor != null && cursor.getCount() > 0) {
                    int count = cursor.getCount();
                    cursor.moveToFirst();
                    for (int i = 0; i < count; ++i) {
                        UpdateInfo updateInfo = fromCursor(cursor);
                        // Rows whose bookID is null or empty are left out of the map.
                        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getBookId())) {
                            map.put(updateInfo.getBookId(), updateInfo);
                        }
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every path, including the early exit when db is not open, where cursor is
            // still null.
            closeCursor(cursor);
        }
        return map;
    }

    /**
     * clause is pasted verbatim inside IN ( ), so the caller must pass ready SQL. For example,
     * 'b1','b2' gives where bookID in ('b1','b2'). A null clause appends the text null and matches
     * no row.
     */
    public HashMap<String, UpdateInfo> getByIds(String clause) {
        Cursor cursor = null;
        HashMap<String, UpdateInfo> map = new HashMap<>();
        try {
            if (db != null && db.isOpen()) {
                StringBuilder sb = new StringBuilder();
                sb.append("select")
                        .append(" ")
                        .append("*")
                        .append(" ")
                        .append("from")
                        .append(" ")
                        .append("updateinfo")
                        .append(" ")
                        .append("where")
                        .append(" ")
                        .append(UpdateDao.columns[0])
                        .append(" ").append("in").append(" ")
                        .append("(")
                        .append(clause)
                        .append(")")
                        .append(";")
                ;
                cursor = db.rawQuery(sb.toString(), null);
                if (cursor != null && cursor.getCount() > 0) {
                    int count = cursor.getCount();
                    cursor.moveToFirst();
                    for (int i = 0; i < count; ++i) {
                        UpdateInfo updateInfo = fromCursor(cursor);
                        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.getBookId())) {
                            map.put(updateInfo.getBookId(), updateInfo);
                        }
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return map;
    }

    /**
     * Single lookup that returns null when id is empty, the database is not open, no row matches
     * or the query throws.
     */
    public UpdateInfo getById(String id) {
        Cursor cursor = null;
        UpdateInfo updateInfo = null;
        try {
            if (db != null && db.isOpen() && !TextUtils.isEmpty(id)) {
                StringBuilder sb = new StringBuilder();
                sb.append("select")
                        .append(" ")
                        .append("*")
                        .append(" ")
                        .append("from")
                        .append(" ")
                        .append("updateinfo")
                        .append(" ")
                        .append("where")
                        .append(" ")
                        .append(UpdateDao.columns[0])
                        .append(" ").append("=").append(" ").append(quote(id))
                        .append(";")
                ;
                cursor = db.rawQuery(sb.toString(), null);
                // bookID is the primary key, so at most one row comes back and only the first is
                // read.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    updateInfo = fromCursor(cursor);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return updateInfo;
    }

    /**
     * Reads by position and relies on select * returning columns in the create order listed in
     * columns, from 0 bookID to 7 newChapterCount. newUpdate is true only for a stored 1, which
     * matches the 1/0 that save writes.
     */
    private static UpdateInfo fromCursor(Cursor cursor) {
        String bookId = cursor.getString(0);
        String siteId = cursor.getString(1);
        long lastChapterId = cursor.getLong(2);
        String lastChapterName = cursor.getString(3);
        long lastUpdateTime = cursor.getLong(4);
        String lastUpdateDesc = cursor.getString(5);
        boolean newUpdate = cursor.getInt(6) == 1;
        long newChapterCount = cursor.getLong(7);
        return new UpdateInfo(bookId, siteId, lastChapterId, lastChapterName, lastUpdateTime, lastUpdateDesc,
                newUpdate, newChapterCount);
    }

    /**
     * Writes the whole row with insert or replace, so saving an existing bookID replaces every
     * column rather than merging. Returns false without touching the database when db is not open,
     * obj is null or its bookID is empty.
     */
    public boolean save(UpdateInfo obj) {
        boolean isSucc = true;
        try {
            if (db != null && db.isOpen() && obj != null && !TextUtils.isEmpty(obj.getBookId())) {
                StringBuilder sb = new StringBuilder();
                // Numeric fields are appended as plain Java numbers and strings go through quote.
                // For example, chapter id 42 and newUpdate true become 42 and 1 in the values
                // list.
                sb.append("insert or replace")
                        .append(" ")
                        .append("into")
                        .append(" ")
                        .append("").append(" ").append("updateinfo").append("")
                        .append(" ")
                        .append("(")
                        .append(UpdateDao.columns[0])
                        .append(",")
                        .append(UpdateDao.columns[1])
                        .append(",")
                        .append(UpdateDao.columns[2])
                        .append(",")
                        .append(UpdateDao.columns[3])
                        .append(",")
                        .append(UpdateDao.columns[4])
                        .append(",")
                        .append(UpdateDao.columns[5])
                        .append(",")
                        .append(UpdateDao.columns[6])
                        .append(",")
                        .append(UpdateDao.columns[7])
                        .append(")")
                        .append("values")
                        .append("(")
                        .append(quote(obj.getBookId()))
                        .append(",")
                        .append(quote(obj.getSiteId()))
                        .append(",")
                        .append(obj.getLastChapterId())
                        .append(",")
                        .append(quote(obj.getLastChapterName()))
                        .append(",")
                        .append(obj.getLastUpdateTime())
                        .append(",")
                        .append(quote(obj.getLastUpdateDesc()))
                        .append(",")
                        .append(obj.isNewUpdate() ? 1 : 0)
                        .append(",")
                        .append(obj.getNewChapterCount())
                        .append(")")
                        .append(";")
                ;
                db.execSQL(sb.toString());
                isSucc = true;
            } else {
                isSucc = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isSucc = false;
        }
        return isSucc;
    }

    /**
     * Removes the row for id. Returns true even when no row matched, because execSQL returns no
     * row count.
     */
    public boolean delete(String id) {
        boolean isSucc = true;
        try {
            if (db != null && db.isOpen() && !TextUtils.isEmpty(id)) {
                StringBuilder sb = new StringBuilder();
                sb.append("delete")
                        .append(" ")
                        .append("from")
                        .append(" ")
                        .append("updateinfo")
                        .append(" ")
                        .append("where")
                        .append(" ")
                        .append(UpdateDao.columns[0])
                        .append(" ").append("=").append(" ").append(quote(id))
                        .append(";")
                ;
                db.execSQL(sb.toString());
                isSucc = true;
            } else {
                isSucc = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isSucc = false;
        }
        return isSucc;
    }

    /**
     * Shared by the query methods' finally blocks. Accepts null and already closed cursors, and
     * prints and ignores close errors.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes only the database; a later open call gets it again and recreates the table if needed.
     */
    @Override
    public void close() {
        try {
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
