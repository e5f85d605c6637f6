/*
 * Keeps download records in a SQLite table named download, opened through DbUtils, with one row
 * per record and columns in the order of the columns array. open() must succeed first, because
 * every other method checks that db is open and otherwise returns null or false without touching
 * anything. Statements are built as SQL text, with text values passed through quote() and numbers
 * appended as decimal literals. insertRecord, updateRecord and deleteRecord need a non-empty URL
 * and match rows by it, while queryRecord reads only one row.
 */
package com.fenlatra.lite.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenlatra.lite.storage.BaseDatabase;
import com.fenlatra.lite.storage.DbUtils;

public final class DownloadDatabase extends BaseDatabase {
	/**
	 * Index order matters: open() creates the columns in this order, so select * returns them at
	 * the cursor indices queryRecord reads, 0 for Url through 7 for CreateTime.
	 */
	private static final String[] columns = new String[] {
		"Url",
		"Name",
		"Type",
		"Path",
		"State",
		"Size",
		"Total",
		"CreateTime"
	};
	
	private Context context;
	private SQLiteDatabase db;
	
	public DownloadDatabase(Context context) {
		this.context = context;
	}
	
	@Override
	public final boolean open() {
		boolean success = true;
		try {
			if (context != null) {
				db = DbUtils.openDatabase("DownloadDB", null);
				StringBuilder builder = new StringBuilder();
				// if not exists lets open() run against an existing database without failing
				// because the table is already there.
				builder.append("create table if not exists download");
				builder.append("(");
				builder.append(columns[0]).append(" varchar");
				builder.append(",");
				builder.append(columns[1]).append(" varchar");
				builder.append(",");
				builder.append(columns[2]).append(" int");
				builder.append(",");
				builder.append(columns[3]).append(" varchar");
				builder.append(",");
				builder.append(columns[4]).append(" int");
				builder.append(",");
				// SQLite gives the type name long NUMERIC affinity, which stores whole numbers as
				// integers, so getLong reads them back unchanged.
				builder.append(columns[5]).append(" long");
				builder.append(",");
				builder.append(columns[6]).append(" long");
				builder.append(",");
				builder.append(columns[7]).append(" long");
				builder.append(")").append(";");
				// Any failure here, whether from opening or from execSQL, is printed and reported
				// as false.
				db.execSQL(builder.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	public final DownloadRecord queryRecord() {
		Cursor cursor = null;
		try {
			if (db != null && db.isOpen()) {
				StringBuilder builder = new StringBuilder();
				// With no WHERE or ORDER BY, which row comes first is up to SQLite, so with
				// several rows the result is not tied to any particular record.
				builder.append("select * from download").append(";");
				cursor = db.rawQuery(builder.toString(), null);
				// An empty table returns null, the same as a closed database or a query error.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					String url = cursor.getString(0);
					String name = cursor.getString(1);
					int type = cursor.getInt(2);
					String path = cursor.getString(3);
					int state = cursor.getInt(4);
					long size = cursor.getLong(5);
					long total = cursor.getLong(6);
					// The CreateTime column is read as updatetime and passed in the constructor's
					// last position.
					long updatetime = cursor.getLong(7);
					DownloadRecord record = new DownloadRecord(url, name, type, path, state, size, total, updatetime);
					return record;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on the return path as well as after an exception, so the cursor is closed
			// either way.
			closeCursor(cursor);
		}
		return null;
	}
	
	final boolean insertRecord(DownloadRecord record) {
		boolean success = false;
		try {
			if (db != null && db.isOpen()) {
				// A record with an empty getUrl() is not written and the method returns false.
				if (record != null && !TextUtils.isEmpty(record.getUrl())) {
					String _url = columns[0];
					String _name = columns[1];
					String _type = columns[2];
					String _path = columns[3];
					String _state = columns[4];
					String _size = columns[5];
					String _total = columns[6];
					String _updatetime = columns[7];
					
					String url = quote(record.getUrl());
					String name = quote(record.getName());
					int type = record.getType();
					String path = quote(record.getPath());
					int state = record.getState();
					long size = record.getDownloadedBytes();
					long total = record.getTotalBytes();
					long updatetime = record.getCreateTime();
					StringBuilder builder = new StringBuilder();
					// The table has no key or unique constraint, so inserting a URL that is
					// already stored adds a second row, and update and delete then act on both.
					builder.append("insert into ").append("download");
					builder.append("(").append(_url).append(",");
					builder.append(_name).append(",");
					builder.append(_type).append(",");
					builder.append(_path).append(",");
					builder.append(_state).append(",");
					builder.append(_size).append(",");
					builder.append(_total).append(",");
					builder.append(_updatetime).append(")");
					builder.append("values").append("(").append(url).append(",");
					builder.append(name).append(",");
					builder.append(type).append(",");
					builder.append(path).append(",");
					builder.append(state).append(",");
					builder.append(size).append(",");
					builder.append(total).append(",");
					builder.append(updatetime).append(")").append(";");
					db.execSQL(builder.toString());
					
					// Set only after execSQL returns, so false means the guard failed or the
					// statement threw.
					success = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	final boolean updateRecord(DownloadRecord record) {
		boolean success = false;
		try {
			if (db != null && db.isOpen()) {
				if (record != null && !TextUtils.isEmpty(record.getUrl())) {
					StringBuilder builder = new StringBuilder();
					// Url is left out of the SET list because it is the key the WHERE clause
					// matches.
					builder.append("Update").append(" ").append("download");
					builder.append(" ");
					builder.append("Set").append(" ");
					builder.append(columns[1]).append(" = ").append(quote(record.getName())).append(",");
					builder.append(columns[2]).append(" = ").append(record.getType()).append(",");
					builder.append(columns[3]).append(" = ").append(quote(record.getPath())).append(",");
					builder.append(columns[4]).append(" = ").append(record.getState()).append(",");
					builder.append(columns[5]).append(" = ").append(record.getDownloadedBytes()).append(",");
					builder.append(columns[6]).append(" = ").append(record.getTotalBytes()).append(",");
					builder.append(columns[7]).append(" = ").append(record.getCreateTime());
					builder.append(" ");
					builder.append("where").append(" ");
					builder.append(columns[0]).append(" = ").append(quote(record.getUrl()));
					builder.append(";");
					// An update that matches no row is not an error, so the method still returns
					// true for a URL that was never inserted.
					db.execSQL(builder.toString());
					
					success = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	final boolean deleteRecord(DownloadRecord record) {
		boolean success = false;
		try {
			if (db != null && db.isOpen()) {
				if (record != null && !TextUtils.isEmpty(record.getUrl())) {
					StringBuilder builder = new StringBuilder();
					builder.append("delete").append(" ").append("from download");
					builder.append(" ");
					builder.append("where").append(" ");
					builder.append(columns[0]).append(" = ").append(quote(record.getUrl()));
					builder.append(";");
					// Deletes every row whose Url matches, not just one.
					db.execSQL(builder.toString());
					
					success = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	/**
	 * Closing errors are printed and swallowed so they cannot replace the result or exception of
	 * the calling query.
	 */
	private static void closeCursor(Cursor cursor) {
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void close() {
		try {
			if (db != null && db.isOpen()) {
				// After close, the guards in the other methods see a closed db and return without
				// doing anything until open() runs again.
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
