/*
 * Provides one shared store over a SQLite database opened through BookLibraryHelper, keeping rows
 * in table "list" keyed by the first column. put registers a key with 1 in the second column,
 * remove deletes it, and getAll returns every key mapped to its second-column integer. Two 0/1
 * flags live in the third and fourth columns: setFirstFlag and setSecondFlag update them, and
 * isFirstFlag and isSecondFlag read them. The setters only touch rows that already exist, so put
 * must run before a flag set can take effect. All methods share the single handle opened in the
 * constructor and report failure as false, or as an empty or partial map.
 */
package com.fenlatra.lite.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.fenlatra.lite.storage.BookLibraryHelper;
import com.fenlatra.lite.storage.DbUtils;

import java.util.HashMap;

public final class FlagListStore
{
    private BookLibraryHelper dbHelper;
    private SQLiteDatabase database;
    private static FlagListStore instance = null;

    /**
     * Creates the store lazily and synchronized, so only one handle to the library database is
     * opened.
     */
    public static synchronized FlagListStore getInstance()
    {
        if (instance == null)
        {
            instance = new FlagListStore(ApplicationInit.appContext);
        }
        return instance;
    }

    private FlagListStore(Context context)
    {
        dbHelper = new BookLibraryHelper(context);
        database = dbHelper.openDatabase();
    }

    /**
     * Closes quietly. A null or already-closed cursor is skipped and any exception from close is
     * only printed.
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
     * Reads column 0 as the key and column 1 as the value by position, so the table's column order
     * must match libraryColumns. An empty table or a closed handle gives an empty map. A duplicate
     * key keeps the value of the later row. If an exception occurs partway, the map holds the rows
     * read before it.
     */
    public final HashMap<String, Integer> getAll()
    {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        Cursor cursor = null;
        try
        {
            if (database != null && database.isOpen())
            {
                StringBuilder builder = new StringBuilder();
                builder.append("select * from list");
                builder.append(";");
                cursor = database.rawQuery(builder.toString(), null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    int count = cursor.getCount();
                    cursor.moveToFirst();
                    // The loop runs getCount() times from the first row, advancing once per pass.
                    // This visits each row exactly once.
                    for (int i = 0; i < count; i++)
                    {
                        map.put(cursor.getString(0), cursor.getInt(1));
                        cursor.moveToNext();
                    }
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
        return map;
    }

    /**
     * Inserts the key with a literal 1 in the second column. Other columns are not written, so
     * their values after an "insert or replace" come from the table's own defaults.
     */
    public final boolean put(String key)
    {
        boolean result = false;
        try
        {
            if (this.database != null && this.database.isOpen() && !TextUtils.isEmpty(key))
            {
                String column1 = BookLibraryHelper.libraryColumns[0];
                String column2 = BookLibraryHelper.libraryColumns[1];
                String keyValue = DbUtils.quote(key);
                StringBuilder sb = new StringBuilder();
                sb.append("insert or replace into  list (")
                        .append(column1)
                        .append(",")
                        .append(column2)
                        .append(")")
                        .append("values(")
                        .append(keyValue)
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

    /**
     * Returns true once the delete statement runs. It returns true even when no row matched the
     * key.
     */
    public final boolean remove(String key)
    {
        boolean result = false;
        try
        {
            if (this.database != null && this.database.isOpen() && !TextUtils.isEmpty(key))
            {
                StringBuilder builder = new StringBuilder();
                builder.append("delete from list ");
                builder.append("where ");
                builder.append(BookLibraryHelper.libraryColumns[0] + " = " + DbUtils.quote(key));
                builder.append(";");
                database.execSQL(builder.toString());
                result = true;
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Key emptiness is not checked here, unlike the readers. The key is bound through the "=?"
     * placeholder rather than quoted into the text. True means the update ran, not that a row
     * changed: an unknown key updates nothing and still returns true.
     */
    public final boolean setFirstFlag(String key, boolean groud)
    {
        try
        {
            if (database == null || !database.isOpen())
            {
                return false;
            }
            ContentValues values = new ContentValues();
            // Stores the boolean as 1 or 0 in the third column, which is what isFirstFlag compares
            // against 1.
            values.put(BookLibraryHelper.libraryColumns[2], Integer.valueOf(groud ? 1 : 0));
            database.update("list", values, BookLibraryHelper.libraryColumns[0]
                        + "=?", new String[] { key });
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads the third column of the first matching row by position. Only a stored value of exactly
     * 1 gives true, so 0, any other number, a missing row or an error all give false.
     */
    public final boolean isFirstFlag(String key)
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
                builder.append(BookLibraryHelper.libraryColumns[0] + " = " + DbUtils.quote(key));
                builder.append(";");
                cursor = this.database.rawQuery(builder.toString(), null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    result = cursor.getInt(2) == 1 ? true : false;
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
     * Mirrors setFirstFlag for the fourth column. Here the handle check sits outside the try
     * block, but the result rules are the same.
     */
    public final boolean setSecondFlag(String key, boolean groud)
    {
        if (this.database == null || !database.isOpen())
        {
            return false;
        }

        try
        {
            ContentValues values = new ContentValues();
            values.put(BookLibraryHelper.libraryColumns[3], Integer.valueOf(groud ? 1 : 0));
            database.update("list", values, BookLibraryHelper.libraryColumns[0]
                        + "=?", new String[] { key });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same lookup as isFirstFlag, except it reads column index 3. For example, a row holding 1
     * there gives true, and 0 gives false.
     */
    public final boolean isSecondFlag(String key)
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
                builder.append(BookLibraryHelper.libraryColumns[0] + " = " + DbUtils.quote(key));
                builder.append(";");
                cursor = this.database.rawQuery(builder.toString(), null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    result = cursor.getInt(3) == 1 ? true : false;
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



}
