/*
 * Lazily opened singleton over the WebDB database, mapping a url_md5 key to a cached file path,
 * content type, charset and expiry time in table Cache. getInstance reopens the connection
 * whenever it is missing or closed, so callers get it there before queryEntry or saveEntry. Both
 * methods return null or false instead of throwing when the database is closed, input is empty or
 * SQL fails.
 */
package com.fenlatra.lite.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public final class CacheDatabase extends BaseDatabase {

	/**
	 * Created eagerly so getInstance has an object to lock on; the connection opens on the first
	 * getInstance call.
	 */
	private static CacheDatabase instance = new CacheDatabase();
	private SQLiteDatabase db;
	private static final String[] columns = { "url_md5", "cache_file", "content_type", "charset", "expireTime" };

	private CacheDatabase() {
		super((byte) 0);
	}

	public static CacheDatabase getInstance() {
		synchronized (instance) {
			// A connection closed through close() is reopened here on the next call.
			if (instance.db == null || !instance.db.isOpen()) {
				instance.open();
			}
		}
		return instance;
	}

	@Override
	public final boolean open() {
		boolean isOpen = true;
		try {
			StringBuilder sql;
			db = DbUtils.openDatabase("WebDB", null);

			sql = new StringBuilder();
			sql.append("create table if not exists ").append("Cache");
			sql.append("(");
			sql.append(columns[0]).append(" varchar primary key");
			sql.append(",");
			sql.append(columns[1]).append(" varchar");
			sql.append(",");
			sql.append(columns[2]).append(" varchar");
			sql.append(",");
			sql.append(columns[3]).append(" varchar");
			sql.append(",");
			sql.append(columns[4]).append(" long");
			sql.append(")").append(";");
			db.execSQL(sql.toString());
			// create table if not exists leaves an older table without expireTime as it is, so a
			// version 0 database is checked for the column and altered; setting the version to 1
			// skips this check afterwards.
			if (db.getVersion() == 0 && !DbUtils.hasColumn(db, "Cache", columns[4])) {
				DbUtils.addColumn(db, "Cache", columns[4], "long");
			}

			db.setVersion(1);

		} catch (Exception e) {
			e.printStackTrace();
			isOpen = false;
		}
		return isOpen;

	}

	/**
	 * Matches url_md5 exactly, with requestUrl bound as a parameter. Columns are read by position
	 * 1 to 4, matching the create order in open. Returns null for no row, an empty key, a closed
	 * database or an error, and the finally block closes the cursor.
	 */
	public final CacheEntry queryEntry(final String requestUrl) {
		CacheEntry entry = null;
		Cursor cursor = null;
		try {
			if (db != null && db.isOpen() && !TextUtils.isEmpty(requestUrl)) {
				StringBuilder sql;
				sql = new StringBuilder();
				sql.append("select").append(" * from ").append("Cache ");
				sql.append("where ");
				sql.append(columns[0]).append(" = ?");
				sql.append(";");
				cursor = db.rawQuery(sql.toString(), new String[] { requestUrl });
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					String cacheFile = cursor.getString(1);
					String contentType = cursor.getString(2);
					String charset = cursor.getString(3);
					long expireTime = cursor.getLong(4);
					entry = new CacheEntry(cacheFile, contentType, charset, expireTime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return entry;
	}

	public final boolean saveEntry(final String requestUrl, final CacheEntry entry) {
		boolean resetSucceed = false;
		try {
			// All three string fields must be non-empty; otherwise nothing is written and false is
			// returned.
			if (db != null && db.isOpen() && !TextUtils.isEmpty(requestUrl) && entry != null && !TextUtils.isEmpty(entry.cacheFile) && !TextUtils.isEmpty(entry.contentType) && !TextUtils.isEmpty(entry.charset)) {

				StringBuilder sql;
				sql = new StringBuilder();
				// insert or replace overwrites a row with the same url_md5, so saving one key
				// twice keeps a single row holding the newer values.
				sql.append("insert or replace into ").append(" ");
				sql.append("Cache");
				sql.append(" (");
				sql.append(columns[0]).append(",");
				sql.append(columns[1]).append(",");
				sql.append(columns[2]).append(",");
				sql.append(columns[3]).append(",");
				sql.append(columns[4]);
				sql.append(")");
				sql.append("values");
				sql.append("(");
				sql.append("?").append(",");
				sql.append("?").append(",");
				sql.append("?").append(",");
				sql.append("?").append(",");
				// expireTime is a long and goes into the SQL text directly, while the four strings
				// are bound through the placeholders.
				sql.append(entry.expireTime);
				sql.append(")").append(";");

				db.execSQL(sql.toString(), new Object[] { requestUrl, entry.cacheFile, entry.contentType, entry.charset });
				resetSucceed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			resetSucceed = false;
		}
		return resetSucceed;
	}

	private static void closeCursor(final Cursor cursor) {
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
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
