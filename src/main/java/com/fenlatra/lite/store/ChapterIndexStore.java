/*
 * Provides one shared store over a SQLite database opened through BookCacheDatabase, whose table
 * "list" records keys with a size and a constant 1. getInstance builds the store once from
 * ApplicationInit.appContext, and the constructor opens the database handle that both queries
 * reuse. contains checks whether a row with a given key exists, and put inserts or replaces that
 * row. Every method first checks that the handle is present and open, and turns any exception into
 * a printed stack trace and a false result.
 */
package com.fenlatra.lite.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.fenlatra.lite.storage.BookCacheDatabase;
import com.fenlatra.lite.storage.DbUtils;

public final class ChapterIndexStore
{
    private BookCacheDatabase dbHelper;
    private SQLiteDatabase database;
    private static ChapterIndexStore instance = null;

    /**
     * Creates the store lazily on the first call. Because the method is synchronized, concurrent
     * first calls still build one store and open one database handle.
     */
    public static synchronized ChapterIndexStore getInstance()
    {
        if (instance == null)
        {
            instance = new ChapterIndexStore(ApplicationInit.appContext);
        }
        return instance;
    }

    /**
     * Opens the database once here and keeps the handle for every later call. If the open yields
     * null, each method's null check makes it return false instead of throwing.
     */
    private ChapterIndexStore(Context context)
    {
        dbHelper = new BookCacheDatabase(context);
        database = dbHelper.openDatabase();
    }

    /**
     * Ignores a null or already-closed cursor and swallows any failure from close, so the finally
     * blocks that call it cannot throw.
     */
    private static void closeCursor(Cursor cursor)
    {
        try
        {
            if (cursor == null || cursor.isClosed())
            {
                return;
            }
            cursor.close();
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * A false result covers several cases: no matching row, an empty key, a closed handle or a
     * query error. False therefore does not prove the key is absent.
     */
    public final boolean contains(String key)
    {
        boolean result = false;
        Cursor cursor = null;
        try
        {
            if (this.database != null && this.database.isOpen() && !TextUtils.isEmpty(key))
            {
                StringBuilder builder = new StringBuilder();
                builder.append("select * from list ");
                builder.append("where ");
                // The key, as rendered by DbUtils.quote, is written straight into the statement
                // text and compared against the first column.
                builder.append(BookCacheDatabase.columns[0] + " = " + DbUtils.quote(key));
                builder.append(";");
                cursor = this.database.rawQuery(builder.toString(), null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    result = true;
                }
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        finally
        {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Returns true once execSQL finishes without throwing. An empty key, a closed handle or an
     * exception gives false.
     */
    public final boolean put(String key, int size)
    {
        boolean result = false;
        try
        {
            if (this.database != null && this.database.isOpen() && !TextUtils.isEmpty(key))
            {
                String column1 = BookCacheDatabase.columns[0];
                String column2 = BookCacheDatabase.columns[1];
                String column3 = BookCacheDatabase.columns[2];
                String keyValue = DbUtils.quote(key);
                StringBuilder sb = new StringBuilder();
                // Writes the key, the size and a constant 1 into the first three columns. For
                // example, put("k", 42) writes ("k", 42, 1), and "insert or replace" overwrites
                // instead of failing when a constraint conflict occurs.
                sb.append("insert or replace into  list (")
                        .append(column1)
                        .append(",")
                        .append(column2)
                        .append(",")
                        .append(column3)
                        .append(")")
                        .append("values(")
                        .append(keyValue)
                        .append(",")
                        .append(size)
                        .append(",")
                        .append("1")
                        .append(");");
                database.execSQL(sb.toString());
                result = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }


}
