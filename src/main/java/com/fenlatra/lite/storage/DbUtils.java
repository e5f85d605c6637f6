/*
 * Helpers shared by the table classes: opening a database file under a database/ folder resolved
 * through FileResolver, checking for and adding table columns, and wrapping a string in single
 * quotes.
 */
package com.fenlatra.lite.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;

public final class DbUtils {

    public static SQLiteDatabase openDatabase(String name, SQLiteDatabase.CursorFactory factory) {
    	File file = new File(FileResolver.resolvePath("database/"));
		// The folder is created first because openOrCreateDatabase creates the file but not
		// missing parent directories.
		if (!file.exists()) {
			file.mkdirs();
		}
		
		String path = FileResolver.resolvePath("database/" + name);
		file = new File(path);
		
		return SQLiteDatabase.openOrCreateDatabase(file, factory);
    }

    public static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still exposes the column names, which is all this check
            // needs.
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            if (cursor != null) {
                final int idx = cursor.getColumnIndex(column);
                // getColumnIndex gives -1 for a column the table lacks.
                return idx != -1;
            }
            return false;
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Prints the error and returns false when the statement fails, for example when the column
     * already exists.
     */
    public static boolean addColumn(SQLiteDatabase db, String table, String column, String type) {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("alter table ").append(table).append(" add column ").append(column).append(" ").append(type).append(";");
            db.execSQL(sql.toString());

            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Example: abc becomes 'abc'; a null str gives 'null'.
     */
    public static final String quote(final String str) {
        return new StringBuilder().append("'").append(str).append("'").toString();
    }
}
