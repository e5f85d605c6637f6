/*
 * Records the last stick time for each absolute path in a stick table of the StickDB file. open()
 * opens the file and creates the table if it is absent. getAllStickTimes, saveStickTime and
 * deleteStickTime then use that handle until close(), and they report failure as an empty map or
 * false. Saving a path again replaces its time because the path is the primary key.
 */
package com.fenlatra.lite.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;

public final class StickTable extends BaseDatabase {

	private Context context;
	private SQLiteDatabase database;

	private static final String[] COLUMNS = new String[] { "absolutePath",
			"lastStickTime" };

	public StickTable(final Context context) {
		this.context = context;
	}

	@Override
	public boolean open() {
		boolean succeeded = true;
		try {
			if (context != null) {
				database = DbUtils.openDatabase("StickDB", null);
				StringBuilder sq = new StringBuilder();
				sq.append("create table if not exists ").append("stick");
				sq.append("(");
				sq.append(COLUMNS[0]).append(" varchar primary key");
				sq.append(",");
				// SQLite gives a declared type of long numeric affinity, so the long value passed
				// in is stored as an integer and getLong reads it back unchanged.
				sq.append(COLUMNS[1]).append(" long");
				sq.append(")").append(";");
				database.execSQL(sq.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			succeeded = false;
		}
		return succeeded;
	}

	@Override
	public void close() {
		try {
			if (database != null && database.isOpen()) {
				database.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a path-to-time map from every row; the map is empty when the handle is closed, the
	 * table is empty or the query fails.
	 */
	public HashMap<String, Long> getAllStickTimes() {
		HashMap<String, Long> sites = new HashMap<String, Long>();
		Cursor cursor = null;
		try {
			if (database != null && database.isOpen()) {
				StringBuilder sq = new StringBuilder();
				sq.append("select ").append("* ");
				sq.append("from ").append("stick");
				sq.append(";");
				cursor = database.rawQuery(sq.toString(), null);
			}

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					final int size = cursor.getCount();
					cursor.moveToFirst();
					for (int i = 0; i < size; i++) {
						// Column 0 holds the path and column 1 the time, in the order that open()
						// declares.
						sites.put(cursor.getString(0) , cursor.getLong(1));
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return sites;
	}

	public boolean saveStickTime(final String absolutePath, final long stickTime) {
		try {
			if (database != null && database.isOpen()
					&& !TextUtils.isEmpty(absolutePath) && stickTime > 0L) {
				String columns0 = COLUMNS[0];
				String columns1 = COLUMNS[1];

				StringBuilder sq2 = new StringBuilder();
				sq2.append("insert or replace into ").append(" stick").append(" (")
						.append(columns0).append(",").append(columns1)
						.append(")").append("values").append("(").append("?")
						.append(",").append("?").append(");");
				database.execSQL(sq2.toString(), new Object[] { absolutePath, stickTime });

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean deleteStickTime(final String absolutePath) {
		try {
			if (database != null && database.isOpen()
					&& !TextUtils.isEmpty(absolutePath)) {
				StringBuilder sq = new StringBuilder();
				sq.append("delete from ").append("stick ");
				sq.append("where ").append(COLUMNS[0]).append(" = ")
						.append("?");
				sq.append(";");
				// Returns true whether or not a row matched the path.
				database.execSQL(sq.toString(), new Object[] { absolutePath });

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static void closeCursor(Cursor cursor) {
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
