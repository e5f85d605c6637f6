/*
 * Defines the schema of the "list" table in the BookLibraryDB database and rebuilds that table on
 * upgrade. onCreate builds its create statement from libraryColumns. onUpgrade, when given a
 * version of 0 or less, moves the old rows into a freshly created table with the same columns.
 */
package com.fenlatra.lite.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class BookLibraryHelper extends DatabaseHelper {
	
	/**
	 * The create statements and the migration's insert both use this order, so reordering it
	 * changes every use that works by position.
	 */
	public static final String[] libraryColumns = new String[]{
		"absolutePath",  // 书籍路径
		"sortIndex",  // 排序下标
		"isTallow",
		"remindState",
		"lastChapterCount" // 章节总数
	};
	
	public BookLibraryHelper(Context context) {
		super(context, "BookLibraryDB");
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("create table").append("  ").append("list");
		stringBuilder.append("(");
		
		// absolutePath is the primary key, so a given path can appear in at most one row.
		stringBuilder.append(libraryColumns[0]).append(" varchar primary key");
		
		stringBuilder.append(",");
		stringBuilder.append(libraryColumns[1]).append(" int");
		
		stringBuilder.append(",");
		stringBuilder.append(libraryColumns[2]).append(" int");
		
		stringBuilder.append(",");
		stringBuilder.append(libraryColumns[3]).append(" int");
		
		stringBuilder.append(",");
		stringBuilder.append(libraryColumns[4]).append(" int");
		
		stringBuilder.append(")");
		stringBuilder.append(";");
		db.execSQL(stringBuilder.toString());
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int version) {
		// Only a version of 0 or less triggers the rebuild; any higher value leaves the table
		// untouched.
		if (version <= 0){
			// Renaming first keeps the old rows available while a new "list" table is created
			// under the original name.
			db.execSQL("ALTER TABLE list RENAME TO list_temp");
			
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("create table if not exists list");
			stringBuilder.append("(");
			
			stringBuilder.append(libraryColumns[0]).append(" varchar primary key");
			
			stringBuilder.append(",");
			stringBuilder.append(libraryColumns[1]).append(" int");
			
			stringBuilder.append(",");
			stringBuilder.append(libraryColumns[2]).append(" int");
			
			stringBuilder.append(",");
			stringBuilder.append(libraryColumns[3]).append(" int");
			
			stringBuilder.append(",");
			stringBuilder.append(libraryColumns[4]).append(" int");
			
			stringBuilder.append(")");
			stringBuilder.append(";");
			db.execSQL(stringBuilder.toString());
			
			stringBuilder.setLength(0);
			stringBuilder.append("insert into ").append("list");
			stringBuilder.append("(")
				.append(libraryColumns[0]).append(",")
				.append(libraryColumns[1]).append(",")
				.append(libraryColumns[2]).append(",")
				.append(libraryColumns[3]).append(",")
				.append(libraryColumns[4])
				.append(") ");
			// Only absolutePath and sortIndex are copied; every migrated row gets isTallow 0,
			// remindState 1 and lastChapterCount 0, whatever the old table held.
			stringBuilder.append("select ")
				.append(libraryColumns[0]).append(",")
				.append(libraryColumns[1]).append(",")
				.append("0").append(",")
				.append("1").append(",")
				.append("0")
				.append(" from ").append("list_temp").append(";");
			db.execSQL(stringBuilder.toString());
			
			// The temporary table is dropped only after the copy has run.
			db.execSQL("DROP TABLE list_temp");
		}
	}
}
