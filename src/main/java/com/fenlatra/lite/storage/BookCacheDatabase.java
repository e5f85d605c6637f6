/*
 * Helper for the BookCacheDB database: onCreate makes a single table list keyed by absolutePath
 * with two int columns, and onUpgrade leaves the schema unchanged.
 */
package com.fenlatra.lite.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class BookCacheDatabase extends DatabaseHelper {
	/**
	 * Index 0 is the primary key; the order here fixes the table's column order.
	 */
	public static final String[] columns = { "absolutePath", "cacheChapterCount", "isCached" };

	public BookCacheDatabase(final Context context) {
		super(context, "BookCacheDB");
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {
		StringBuilder sql;
		sql = new StringBuilder();
		sql.append("create table ").append(" ").append("list");
		sql.append("(");
		sql.append(columns[0]).append(" varchar primary key");
		sql.append(",");
		sql.append(columns[1]).append(" int");
		sql.append(",");
		sql.append(columns[2]).append(" int");
		sql.append(")").append(";");
		db.execSQL(sql.toString());
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int newVersion) {
	}
}
