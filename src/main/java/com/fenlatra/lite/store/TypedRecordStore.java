/*
 * Provides one shared store over a SQLite database opened through MissionDbHelper, whose table
 * "list" holds rows of type, value, status and key. save writes a row with insert-or-replace
 * semantics. getValue looks up the value for a type and key pair and returns -1 when nothing is
 * found. getRecord looks up the fixed type 20003 and returns a filled Record. All three reuse the
 * handle opened once in the constructor, and each first checks that it is present and open.
 */
package com.fenlatra.lite.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.shucheng91.ApplicationInit;
import com.fenlatra.lite.storage.DbUtils;
import com.fenlatra.lite.storage.MissionDbHelper;

public final class TypedRecordStore
{
    private MissionDbHelper dbHelper;
    private SQLiteDatabase database;
    private static TypedRecordStore instance = null;

    /**
     * Creates the store lazily and synchronized, so concurrent first calls share one instance and
     * one handle.
     */
    public static synchronized TypedRecordStore getInstance()
    {
        if (instance == null)
        {
            instance = new TypedRecordStore(ApplicationInit.appContext);
        }
        return instance;
    }

    private TypedRecordStore(Context context)
    {
        dbHelper = new MissionDbHelper(context);
        database = dbHelper.openDatabase();
    }

    /**
     * Skips a null or already-closed cursor and swallows close failures, so callers' finally
     * blocks stay quiet.
     */
    private static void closeCursor(Cursor cursor)
    {
        try
        {
            if (cursor == null)
            {
                return;
            }

            if (!cursor.isClosed())
            {
                cursor.close();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the four columns from the arguments and calls replace, which overwrites a conflicting
     * row instead of failing. The row id returned by replace is not checked, so true means the
     * call returned without an exception.
     */
    public final boolean save(int type, int value, int status, String key)
    {
        boolean result = false;
        try
        {
            if (database != null && database.isOpen())
            {
                ContentValues values = new ContentValues();
                values.put(MissionDbHelper.COLUMNS[0], Integer.valueOf(type));
                values.put(MissionDbHelper.COLUMNS[1], Integer.valueOf(value));
                values.put(MissionDbHelper.COLUMNS[2], Integer.valueOf(status));
                values.put(MissionDbHelper.COLUMNS[3], key);
                database.replace("list", null, values);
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
     * This is a non-static inner class, so each Record needs an enclosing store instance;
     * getRecord creates them. Its fields are public and start at Java defaults.
     */
    public final class Record
    {
        public int type;
        public int status;
        public String key;
        public int value;

        public Record()
        {
        }
    }

    /**
     * Returns -1 for no matching row, a closed handle or an error, so a stored value of -1 cannot
     * be told apart from "not found". The type goes into the statement as a bare number and the
     * key through DbUtils.quote. The value is read from column index 1 by position.
     */
    public final int getValue(int type, String key)
    {
        int result = -1;
        Cursor cursor = null;
        try
        {
            if (this.database != null && this.database.isOpen())
            {
                StringBuilder builder = new StringBuilder();
                builder.append("select * from list ");
                builder.append("where ");
                builder.append(MissionDbHelper.COLUMNS[0] + " = " + type + " ");
                builder.append("and ");
                builder.append(MissionDbHelper.COLUMNS[3] + " = " + DbUtils.quote(key) + " ");
                builder.append(";");
                cursor = this.database.rawQuery(builder.toString(), null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    result = cursor.getInt(1);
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
     * Always returns a non-null Record. Type and key are set before the query, so they are present
     * even on a miss, while value and status stay 0. For example, getRecord("a") with no row gives
     * type 20003, key "a", value 0 and status 0.
     */
    public final Record getRecord(String key)
    {
        Record record = new Record();
        Cursor cursor = null;
        record.type = 20003;
        record.key = key;
        try
        {
            if (this.database != null && this.database.isOpen())
            {
                StringBuilder builder = new StringBuilder();
                builder.append("select * from list ");
                builder.append("where ");
                builder.append(MissionDbHelper.COLUMNS[0] + " = " + 20003 + " ");
                builder.append("and ");
                builder.append(MissionDbHelper.COLUMNS[3] + " = " + DbUtils.quote(key) + " ");
                builder.append(";");
                cursor = this.database.rawQuery(builder.toString(), null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    // Value and status come from column indexes 1 and 2, matching the order in
                    // which save writes COLUMNS[1] and COLUMNS[2].
                    record.value = cursor.getInt(1);
                    record.status = cursor.getInt(2);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            closeCursor(cursor);
        }
        return record;
    }



}
