/*
 * Helper for the MissionDB file. On first open DatabaseHelper calls onCreate, which makes a list
 * table keyed by missionId with num, extInfo and userAccount columns; onUpgrade does nothing.
 */
package com.fenlatra.lite.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class MissionDbHelper extends DatabaseHelper {

	public static final String[] COLUMNS = new String[] { "missionId", "num", "extInfo",
			"userAccount" };

	public MissionDbHelper(Context context) {
		super(context, "MissionDB");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sq = new StringBuilder();
		sq.append("create table ").append(" list");
		sq.append("(");
		// As the primary key, missionId allows one row per mission id.
		sq.append(COLUMNS[0]).append(" int primary key");
		sq.append(",");
		sq.append(COLUMNS[1]).append(" int");
		sq.append(",");
		sq.append(COLUMNS[2]).append(" int");
		sq.append(",");
		sq.append(COLUMNS[3]).append(" varchar");
		sq.append(")");
		sq.append(";");
		db.execSQL(sq.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion) {

	}

}
