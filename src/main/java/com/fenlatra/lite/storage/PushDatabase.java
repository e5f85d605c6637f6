/*
 * Stores push registration values (appId, userId, channelId) in a private app database with one
 * table. open must succeed first, since every other method checks db and returns null or false
 * when it is missing or closed. insertPushInfo appends a row each time while queryPushInfo reads
 * only the first row, so keeping a single record relies on clearPushInfo before each insert.
 */
package com.fenlatra.lite.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public final class PushDatabase extends BaseDatabase {

	private Context context;
	private SQLiteDatabase db;
	private static final String[] columns = { "appId", "userId", "channelId" };

	public PushDatabase(Context context) {
		this.context = context;
	}

	@Override
	public final boolean open() {
		boolean isOpen = true;
		try {
			// With a null context nothing is opened, yet open returns true; later calls then find
			// db null and do nothing.
			if (context != null) {
				db = context.openOrCreateDatabase("BaiduPushDB", Context.MODE_PRIVATE, null);
				StringBuilder sql;
				sql = new StringBuilder();
				sql.append("create table if not exists ").append("baidupush");
				sql.append("(");
				sql.append(columns[0]).append(" varchar");
				sql.append(",");
				sql.append(columns[1]).append(" varchar");
				sql.append(",");
				sql.append(columns[2]).append(" varchar");
				sql.append(")").append(";");
				db.execSQL(sql.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			isOpen = false;
		}
		return isOpen;

	}

	public final PushInfo queryPushInfo() {
		PushInfo entry = null;
		Cursor cursor = null;
		try {
			if (db != null && db.isOpen()) {
				StringBuilder sql;
				sql = new StringBuilder();
				sql.append("select").append(" * from ").append("baidupush");
				sql.append(";");
				// With no order clause, the row read is whichever one SQLite returns first.
				cursor = db.rawQuery(sql.toString(), null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					String appId = cursor.getString(0);
					String userId = cursor.getString(1);
					String channelId = cursor.getString(2);
					entry = new PushInfo(appId, userId, channelId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return entry;
	}

	public final boolean insertPushInfo(final PushInfo pushInfo) {
		boolean resetSucceed = false;
		try {
			// Only appId is required; a null userId or channelId is bound as SQL NULL.
			if (db != null && db.isOpen() && pushInfo != null && !TextUtils.isEmpty(pushInfo.getAppId())) {

				StringBuilder sql;
				sql = new StringBuilder();
				sql.append("insert into ").append(" ");
				sql.append("baidupush");
				sql.append("(");
				sql.append(columns[0]).append(",");
				sql.append(columns[1]).append(",");
				sql.append(columns[2]);
				sql.append(")");
				sql.append("values");
				sql.append("(");
				sql.append("?").append(",");
				sql.append("?").append(",");
				sql.append("?");
				sql.append(")").append(";");

				db.execSQL(sql.toString(), new Object[] { pushInfo.getAppId(), pushInfo.getUserId(), pushInfo.getChannelId() });
				resetSucceed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			resetSucceed = false;
		}
		return resetSucceed;
	}

	public final boolean clearPushInfo() {
		boolean resetSucceed = false;
		try {
			if (db != null && db.isOpen()) {
				// A null where clause deletes every row; the result is true even when the table
				// was already empty.
				db.delete("baidupush", null, null);
				resetSucceed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			resetSucceed = false;
		}
		return resetSucceed;
	}

	/**
	 * Closes the cursor unless it is null or already closed, printing any error instead of
	 * throwing.
	 */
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
