/*
 * Stores a chapter-sync record for a book in a table of its own, inside a database file whose name
 * comes from chapterSyncTableName(bookName). open() must run first: it opens the file and creates
 * the six-column table if it is absent. load, insert and clear then work on that handle, and each
 * does nothing useful while the handle is null or closed. insert writes a row from a ReadRecord,
 * load turns the first row back into a SyncRecord, and close() releases the handle. Errors are
 * printed and reported as a false or null result instead of being thrown.
 */
package com.fenlatra.lite.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public final class ChapterSyncTable extends BookDatabases {

	private Context context;
	private SQLiteDatabase database;

	private final String dbName;
	/**
	 * The name is built from the book info id, e.g. id 42 gives Site_Chapter_Sync_42, so several
	 * books can keep separate tables in one file.
	 */
	private final String tableName;

	/**
	 * The order matters: open() declares the columns in this order, and load reads them back by
	 * position 0 to 5.
	 */
	private static final String[] SYNC_COLUMNS = new String[] {
			"chapterSyncIndex",
			"chapterSyncName",
			"chapterSyncUrl",
			"chapterSyncKey",
			"chapterBaseURL",
			"bookImgUrl"
	};

	private ChapterSyncTable(final Context context, final String bookName, final String bookInfoID) {
		this.context = context;
		this.dbName = chapterSyncTableName(bookName);
		this.tableName = String.format(Locale.getDefault(), "Site_Chapter_Sync_%1$s", bookInfoID);
	}

	public static ChapterSyncTable create(final Context context, final String bookName, final String bookInfoID) {
		return new ChapterSyncTable(context, bookName, bookInfoID);
	}

	@Override
	public boolean open() {
		boolean succeeded = true;
		try {
			// With a null context nothing is opened but true is still returned, so later calls
			// find database null and return false or null.
			if (context != null) {
				database = DbUtils.openDatabase(dbName, null);
				StringBuilder sq = new StringBuilder();
				sq.append("create table if not exists ").append(tableName);
				sq.append("(");
				sq.append(SYNC_COLUMNS[0]).append(" int");
				sq.append(",");
				sq.append(SYNC_COLUMNS[1]).append(" varchar");
				sq.append(",");
				sq.append(SYNC_COLUMNS[2]).append(" varchar");
				sq.append(",");
				sq.append(SYNC_COLUMNS[3]).append(" varchar");
				sq.append(",");

				sq.append(SYNC_COLUMNS[4]).append(" varchar");
				sq.append(",");
				sq.append(SYNC_COLUMNS[5]).append(" varchar");

				sq.append(")").append(";");
				database.execSQL(sq.toString());
			}
		} catch(Exception e) {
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
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the handle is not open, when the table is empty or when the query throws.
	 */
	public SyncRecord load() {
		Cursor cursor = null;
		try {
			SyncRecord content = null;

			if (database != null && database.isOpen()) {
				StringBuilder sq = new StringBuilder();
				sq.append("select ").append("* ");
				sq.append("from ").append(tableName);
				sq.append(";");
				cursor = database.rawQuery(sq.toString(), null);
			}

			// The table has no key, so it can hold more than one row; only the first row the query
			// yields is read.
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int index = cursor.getInt(0);
					String title = cursor.getString(1);
					String url = cursor.getString(2);
					String key = cursor.getString(3);
					String baseUrl = cursor.getString(4);
					String imgUrl = cursor.getString(5);

					content = new SyncRecord(index, title, url, key, baseUrl, imgUrl);
				}
			}

			return content;

		} catch(Exception e) {

			e.printStackTrace();

		} finally {

			closeCursor(cursor);
		}

		return null;
	}

	public boolean insert(final ReadRecord data) {
		try {
			if (database != null && database.isOpen()) {
				if (data != null) {
					StringBuilder sq = new StringBuilder();
					sq.append("insert into ").append(tableName);
					sq.append("(").append(SYNC_COLUMNS[0]).append(",").append(SYNC_COLUMNS[1]).append(",");
					sq.append(SYNC_COLUMNS[2]).append(",").append(SYNC_COLUMNS[3]).append(",").append(SYNC_COLUMNS[4]).append(",").append(SYNC_COLUMNS[5]).append(")");
					sq.append("values");
					sq.append("(");
					// index
					sq.append("?");
					sq.append(",");
					// name
					sq.append("?");
					sq.append(",");
					// url
					sq.append("?");
					sq.append(",");
					// key
					sq.append("?");
					sq.append(",");
					//baseurl
					sq.append("?");
					sq.append(",");
					//imgurl
					sq.append("?");

					sq.append(")");
					sq.append(";");
					// Values are bound in the same order as the placeholders, matching
					// SYNC_COLUMNS 0 to 5.
					database.execSQL(sq.toString(), new Object[] {
							data.index(), data.name(), data.url(), data.key(),
							data.baseUrl(), data.imgUrl() });

					return true;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean clear() {
		try {
			if (database != null && database.isOpen()) {
				// A null where clause deletes every row in this book's table.
				database.delete(tableName, null, null);
				return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static void closeCursor(Cursor cursor) {
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
