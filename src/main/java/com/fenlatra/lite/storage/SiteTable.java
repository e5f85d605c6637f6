/*
 * Maps each book id to a site id in a site table of the SiteDB file, one row per book. open()
 * opens the file and creates the table if it is absent. Lookups, saves and deletes then use that
 * handle until close(), and they report failure as an empty map, null or false rather than
 * throwing. readRow turns the current cursor row into a SiteEntry for both getAllSites and
 * getSiteId.
 */
package com.fenlatra.lite.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;

public final class SiteTable extends BaseDatabase {

	private Context context;
	private SQLiteDatabase database;

	private static final String[] COLUMNS = new String[] { "bookID",
			"siteID" };

	public SiteTable(final Context context) {
		this.context = context;
	}

	@Override
	public boolean open() {
		boolean succeeded = true;
		try {
			if (context != null) {
				database = DbUtils.openDatabase("SiteDB", null);
				StringBuilder sq = new StringBuilder();
				sq.append("create table if not exists ").append("site");
				sq.append("(");
				// Because bookID is the primary key, the insert or replace in saveSite overwrites
				// a book's earlier site.
				sq.append(COLUMNS[0]).append(" varchar primary key");
				sq.append(",");
				sq.append(COLUMNS[1]).append(" varchar");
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
	 * Returns an empty map when the handle is not open, when the table is empty or when the query
	 * fails.
	 */
	public HashMap<String, String> getAllSites() {
		HashMap<String, String> sites = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			if (database != null && database.isOpen()) {
				StringBuilder sq = new StringBuilder();
				sq.append("select ").append("* ");
				sq.append("from ").append("site");
				sq.append(";");
				cursor = database.rawQuery(sq.toString(), null);
			}

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					final int size = cursor.getCount();
					cursor.moveToFirst();
					// The loop runs getCount times and moves forward one row after each read.
					for (int i = 0; i < size; i++) {
						final SiteEntry entry = readRow(cursor);
						// Keys come from the primary key column, so no entry overwrites another.
						sites.put(entry.getBookId(), entry.getSiteId());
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

	/**
	 * Returns null for an empty book id, an unknown book or a closed handle.
	 */
	public String getSiteId(final String bookId) {
		Cursor cursor = null;
		String siteId = null;
		try {
			if (database != null && database.isOpen()
					&& !TextUtils.isEmpty(bookId)) {
				StringBuilder sq = new StringBuilder();
				sq.append("select ").append("* ");
				sq.append("from ").append("site ");
				sq.append("where ").append(COLUMNS[0]).append(" = ")
						.append("?");
				sq.append(";");
				cursor = database.rawQuery(sq.toString(), new String[] { bookId });
			}

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					final SiteEntry entry = readRow(cursor);
					siteId = entry.getSiteId();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return siteId;
	}

	/**
	 * Depends on select * returning bookID at position 0 and siteID at position 1, the order that
	 * open() declares.
	 */
	private static SiteEntry readRow(final Cursor cursor) {
		String bookId = cursor.getString(0);
		String siteId = cursor.getString(1);

		return new SiteEntry(bookId, siteId);
	}

	public boolean saveSite(final String bookId, final String siteId) {
		try {
			if (database != null && database.isOpen()
					&& !TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(siteId)) {
				String columns0 = COLUMNS[0];
				String columns1 = COLUMNS[1];

				StringBuilder sq2 = new StringBuilder();
				sq2.append("insert or replace into ").append(" site").append(" (")
						.append(columns0).append(",").append(columns1)
						.append(")").append("values").append("(").append("?")
						.append(",").append("?").append(");");
				database.execSQL(sq2.toString(), new Object[] { bookId, siteId });

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean deleteSite(final String bookId) {
		try {
			if (database != null && database.isOpen()
					&& !TextUtils.isEmpty(bookId)) {
				StringBuilder sq = new StringBuilder();
				sq.append("delete from ").append("site ");
				sq.append("where ").append(COLUMNS[0]).append(" = ")
						.append("?");
				sq.append(";");
				// Returns true even when no row has this book id, because execSQL reports no row
				// count.
				database.execSQL(sq.toString(), new Object[] { bookId });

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
