/*
 * Keeps search keywords, each with the time it was last used, in a search table of the SearchDB
 * file. open() opens the file and creates the table if it is absent; saveKeyword, searchKeywords
 * and clear then use that handle until close(). The keyword is the primary key, so saving one
 * again only refreshes its time.
 */
package com.fenlatra.lite.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

public final class SearchHistoryTable extends BaseDatabase {

	private Context context;
	private SQLiteDatabase database;

	private static final String[] COLUMNS = new String[] { "keyword",
			"lastModified" };

	public SearchHistoryTable(final Context context) {
		this.context = context;
	}

	@Override
	public boolean open() {
		boolean succeeded = true;
		try {
			if (context != null) {
				database = DbUtils.openDatabase("SearchDB", null);
				StringBuilder sq = new StringBuilder();
				sq.append("create table if not exists ").append("search");
				sq.append("(");
				// The primary key on keyword makes the insert or replace in saveKeyword overwrite
				// the existing row instead of adding a duplicate.
				sq.append(COLUMNS[0]).append(" varchar primary key");
				sq.append(",");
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

	public ArrayList<String> searchKeywords(final String keyword) {
		ArrayList<String> keywords = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// A null or empty keyword lists every saved keyword, newest first. Otherwise the
			// method lists, in alphabetical order, the keywords that contain it anywhere; e.g.
			// "ph" matches both "phone" and "graphic".
			if (TextUtils.isEmpty(keyword)) {
				StringBuilder sq = new StringBuilder();
				sq.append(COLUMNS[1]).append(" desc");
				// If the handle is null the query throws, and the catch below leaves the list
				// empty.
				cursor = database.query("search", new String[] { COLUMNS[0] },
						null, null, null, null, sq.toString());
			} else {
				StringBuilder sq = new StringBuilder();
				sq.append(COLUMNS[0]).append(" asc");
				StringBuilder sb = new StringBuilder();
				sb.append(COLUMNS[0]).append(" like ?");
				cursor = database.query("search", new String[] { COLUMNS[0] },
						sb.toString(), new String[] { "%" + keyword + "%" },
						null, null, sq.toString());
			}

			if (cursor != null) {
				// On an empty cursor moveToFirst leaves it after the last row, so the loop adds
				// nothing.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					keywords.add(cursor.getString(0));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return keywords;
	}

	public boolean saveKeyword(final String keyword, final long createTime) {
		try {
			if (database != null && database.isOpen()
					&& !TextUtils.isEmpty(keyword) && createTime > 0) {
				String columns0 = COLUMNS[0];
				String columns1 = COLUMNS[1];

				StringBuilder sq2 = new StringBuilder();
				sq2.append("insert or replace into ").append("search").append(" (")
						.append(columns0).append(",").append(columns1)
						.append(")").append("values").append("(").append("?")
						.append(",").append("?").append(");");
				database.execSQL(sq2.toString(), new Object[] { keyword, createTime });
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean clear() {
		try {
			if (database != null && database.isOpen()) {
				// A null where clause removes every saved keyword.
				database.delete("search", null, null);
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
