/*
 * Each public static method gets the lazily built shared helper through get, opens the writable
 * database and runs one statement. A missing context makes the method return early with null, -1
 * or false. Exceptions are logged and turned into the same results. Task rows are addressed by
 * type and id, and reading records by their generated _id or by path. deleteByPath is the only
 * call that touches both tables.
 */
package com.baidu.shucheng91.bookread.ndb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.download.DownloadData;
import com.nd.android.pandareaderlib.parser.ndb.record.MagazineRecord;
import com.nd.android.pandareaderlib.util.ErrorLogger;

/**
 * The download database of the reader. Table "task" keeps the tasks of the download service
 * (keyed by type and id: path, URL, downloaded size, state, time, title, name and extras); table
 * "magazine" keeps the online comics and magazines being read (path, name, chapter, page and read
 * position). Every method opens the database itself and logs, rather than throws, failures.
 */
public class DownloadDatabase extends SQLiteOpenHelper {
    /**
     * Raising VERSION runs onUpgrade, which drops both tables and every stored task and record
     * with them.
     */
    private static final String NAME = "ndb_download.db";
    private static final int VERSION = 1;
    private static final String TASK = "task";
    private static final String MAGAZINE = "magazine";
    /**
     * Built once by get and kept for the life of the process, so the context of the first
     * successful call is the one it holds.
     */
    private static DownloadDatabase instance;

    protected DownloadDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    /** The shared helper; null before the app has a context. */
    protected static synchronized DownloadDatabase get(Context context) {
        if (instance == null) {
            // The application context is preferred, so the helper does not hold an activity. With
            // no context given, the app-wide one from ApplicationInit is used.
            Context app = context != null ? context.getApplicationContext() : ApplicationInit.appContext;
            if (app == null) {
                // If getApplicationContext returned null, the given context is used as it is.
                app = context;
            }
            if (app == null) {
                return null;
            }
            instance = new DownloadDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Size, state and time are text columns, so state is written as a decimal string and
        // parsed back in queryStatus. The (type, id) key is what CONFLICT_REPLACE and the updates
        // match on.
        db.execSQL("create table " + TASK + " (type integer, id text, path text, url text, size text, state text,"
                + " time text, title text, name text, extraInfo text, extraData text, primary key (type, id))");
        // Path is not unique here, so several records may share one. Reads take the newest by _id.
        db.execSQL("create table " + MAGAZINE + " (_id integer primary key autoincrement, path text, name text,"
                + " date text, state integer, chapterIndex integer, pageIndex integer, location text,"
                + " description text, url text, coverUrl text, sourceUrl text, title text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: the old rows are discarded before the tables are recreated.
        db.execSQL("drop table if exists " + TASK);
        db.execSQL("drop table if exists " + MAGAZINE);
        onCreate(db);
    }

    private static SQLiteDatabase open(Context context) {
        DownloadDatabase helper = get(context);
        // SQLiteOpenHelper keeps the database open after the first call, so calling this for each
        // operation does not reopen the file.
        return helper == null ? null : helper.getWritableDatabase();
    }

    // ---- tasks of the download service

    /** Stores a new task row, replacing any row of the same type and id. */
    public static void insertTask(Context context, int type, String id, String path, String url, String size,
            String state, String time, String title, String name, String extraInfo, String extraData) {
        try {
            SQLiteDatabase db = open(context);
            if (db == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("id", id);
            values.put("path", path);
            values.put("url", url);
            values.put("size", size);
            values.put("state", state);
            values.put("time", time);
            values.put("title", title);
            values.put("name", name);
            values.put("extraInfo", extraInfo);
            values.put("extraData", extraData);
            // With CONFLICT_REPLACE, an existing row with the same type and id is deleted and this
            // one inserted. Every column takes the new value, null ones included.
            db.insertWithOnConflict(TASK, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }

    /** Stores a task as it is now. */
    public static void insert(Context context, DownloadData data) {
        if (data == null) {
            return;
        }
        // The time column gets the current time in milliseconds as text, and the state its decimal
        // form: state 3 is stored as "3".
        insertTask(context, data.getType(), data.getId(), data.getPath(), data.getUrl(), data.getDownloadedSize(),
                String.valueOf(data.getState()), String.valueOf(System.currentTimeMillis()), data.getTitle(),
                data.getName(), data.getExtraInfo(), data.getExtraData());
    }

    /** Updates the stored row of a task (state, path, size), or adds it. */
    public static void saveTask(Context context, DownloadData data) {
        if (data == null) {
            return;
        }
        try {
            SQLiteDatabase db = open(context);
            if (db == null) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("path", data.getPath());
            values.put("url", data.getUrl());
            values.put("size", data.getDownloadedSize());
            values.put("state", String.valueOf(data.getState()));
            // Only path, url, size and state are overwritten. Title, name, time and the extras
            // keep their stored values.
            int rows = db.update(TASK, values, "type = ? and id = ?",
                    new String[] {String.valueOf(data.getType()), data.getId()});
            // No matching row means the task was never stored, so the full insert adds it with
            // every column and a fresh time.
            if (rows == 0) {
                insert(context, data);
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }

    public static void deleteTask(Context context, int type, String id, String path) {
        try {
            SQLiteDatabase db = open(context);
            if (db != null) {
                // The row is matched on type and id. Deleting a row that does not exist raises no
                // error.
                db.delete(TASK, "type = ? and id = ?", new String[] {String.valueOf(type), id});
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }

    public static void updateState(Context context, int type, String id, String state) {
        updateTaskColumn(context, type, id, "state", state);
    }

    public static void updatePath(Context context, int type, String id, String path) {
        updateTaskColumn(context, type, id, "path", path);
    }

    /**
     * Unlike saveTask this never inserts, so for an unknown type and id no row changes.
     */
    private static void updateTaskColumn(Context context, int type, String id, String column, String value) {
        try {
            SQLiteDatabase db = open(context);
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put(column, value);
                db.update(TASK, values, "type = ? and id = ?", new String[] {String.valueOf(type), id});
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }

    /** The stored path of a task, or null. */
    public static String querySavePath(Context context, int type, String id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = open(context);
            if (db == null) {
                return null;
            }
            cursor = db.query(TASK, new String[] {"path"}, "type = ? and id = ?",
                    new String[] {String.valueOf(type), id}, null, null, null);
            // The (type, id) primary key allows at most one row, so the first row is the only one.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            ErrorLogger.error(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The stored state of a task (matched by type and id, or by path); -1 when none is stored. */
    public static int queryStatus(Context context, int type, String id, String path) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = open(context);
            if (db == null) {
                return -1;
            }
            // A null path is bound as an empty string because selection arguments must not be
            // null. If the key and the path match different rows, the first row the query returns
            // wins.
            cursor = db.query(TASK, new String[] {"state"}, "(type = ? and id = ?) or path = ?",
                    new String[] {String.valueOf(type), id, path == null ? "" : path}, null, null, null);
            if (cursor.moveToFirst()) {
                try {
                    // A stored "3" gives 3. A null or non-numeric value gives -1, the same as no
                    // row.
                    return Integer.parseInt(cursor.getString(0));
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
            return -1;
        } catch (Exception e) {
            ErrorLogger.error(e);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Whether a stored task is running, starting or waiting (states 0, 4 and 3). */
    public static boolean isDownloading() {
        Cursor cursor = null;
        try {
            // Uses the app-wide context, so this returns false until ApplicationInit has set it.
            SQLiteDatabase db = open(ApplicationInit.appContext);
            if (db == null) {
                return false;
            }
            // state is a text column, so the values are matched as the strings that saveTask and
            // insert write.
            cursor = db.query(TASK, new String[] {"id"}, "state in (?, ?, ?)", new String[] {"0", "3", "4"}, null,
                    null, null);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            ErrorLogger.error(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ---- comics and magazines being read

    /** Stores a record and returns its new id, or null when it could not be stored. */
    public static String insert(Context context, MagazineRecord record) {
        if (record == null) {
            return null;
        }
        try {
            SQLiteDatabase db = open(context);
            if (db == null) {
                return null;
            }
            // The title column is not set here. updateProgress and updateChapter fill it later.
            ContentValues values = new ContentValues();
            values.put("path", record.getAddress());
            values.put("name", record.getName());
            values.put("date", record.getDate());
            values.put("state", record.getState());
            values.put("chapterIndex", record.getChapterIndex());
            values.put("pageIndex", record.getPageIndex());
            values.put("location", record.getLocation());
            values.put("description", record.getDescription());
            values.put("url", record.getUrl());
            values.put("coverUrl", record.getCoverUrl());
            values.put("sourceUrl", record.getSourceUrl());
            long id = db.insert(MAGAZINE, null, values);
            // SQLiteDatabase.insert returns -1 on failure. On success the new _id is also written
            // into the record.
            if (id < 0) {
                return null;
            }
            record.setId(String.valueOf(id));
            return String.valueOf(id);
        } catch (Exception e) {
            ErrorLogger.error(e);
            return null;
        }
    }

    public static MagazineRecord findById(Context context, String id) {
        return findOne(context, "_id = ?", id);
    }

    /** Same as {@link #findById(Context, String)}. */
    public static MagazineRecord findByBookId(Context context, String bookId) {
        return findById(context, bookId);
    }

    public static MagazineRecord findByPath(Context context, String path) {
        return findOne(context, "path = ?", path);
    }

    /** Same as {@link #findByPath(Context, String)}: the record stored under an address. */
    public static MagazineRecord findByAddress(Context context, String address) {
        return findByPath(context, address);
    }

    /** The record stored under a key, which is its path or address. */
    public static MagazineRecord findByKey(Context context, String key) {
        return findOne(context, "path = ?", key);
    }

    private static MagazineRecord findOne(Context context, String where, String arg) {
        // A null argument gets null before the database is opened, because a null selection
        // argument is not allowed.
        if (arg == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = open(context);
            if (db == null) {
                return null;
            }
            // Ordering by _id descending makes the most recently inserted record win when several
            // share a path.
            cursor = db.query(MAGAZINE, null, where, new String[] {arg}, null, null, "_id desc");
            if (!cursor.moveToFirst()) {
                return null;
            }
            MagazineRecord record = new MagazineRecord();
            // Every column except title is read back, so a record from here carries no title.
            record.setId(String.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
            record.setAddress(cursor.getString(cursor.getColumnIndex("path")));
            record.setName(cursor.getString(cursor.getColumnIndex("name")));
            record.setDate(cursor.getString(cursor.getColumnIndex("date")));
            record.setState(cursor.getInt(cursor.getColumnIndex("state")));
            record.setChapterIndex(cursor.getInt(cursor.getColumnIndex("chapterIndex")));
            record.setPageIndex(cursor.getInt(cursor.getColumnIndex("pageIndex")));
            record.setLocation(cursor.getString(cursor.getColumnIndex("location")));
            record.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            record.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            record.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
            record.setSourceUrl(cursor.getString(cursor.getColumnIndex("sourceUrl")));
            return record;
        } catch (Exception e) {
            ErrorLogger.error(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Stores the page reached and its label. */
    public static void updateProgress(Context context, String bookId, int pageIndex, String title) {
        ContentValues values = new ContentValues();
        values.put("pageIndex", pageIndex);
        // updateProgress and updateChapter both write the title column, so whichever runs last
        // sets the label.
        values.put("title", title);
        updateMagazine(context, bookId, values);
    }

    /** Stores the chapter reached and its name. */
    public static void updateChapter(Context context, String bookId, int chapterIndex, String chapterName) {
        ContentValues values = new ContentValues();
        values.put("chapterIndex", chapterIndex);
        values.put("title", chapterName);
        updateMagazine(context, bookId, values);
    }

    /** Stores the read position inside the chapter. */
    public static void updateReadPosition(Context context, String bookId, String location) {
        ContentValues values = new ContentValues();
        values.put("location", location);
        updateMagazine(context, bookId, values);
    }

    private static void updateMagazine(Context context, String bookId, ContentValues values) {
        // Without an id nothing is updated. An id with no row changes nothing and adds nothing.
        if (bookId == null) {
            return;
        }
        try {
            SQLiteDatabase db = open(context);
            if (db != null) {
                db.update(MAGAZINE, values, "_id = ?", new String[] {bookId});
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }

    /** Forgets everything stored for a file: its reading record and its download task. */
    public static void deleteByPath(Context context, String path) {
        if (path == null) {
            return;
        }
        try {
            SQLiteDatabase db = open(context);
            if (db != null) {
                // Task rows are matched by path here, not by type and id, so every task saved
                // under this path is removed.
                db.delete(MAGAZINE, "path = ?", new String[] {path});
                db.delete(TASK, "path = ?", new String[] {path});
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }
}
