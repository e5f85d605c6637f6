/*
 * Keeps per-book ndl state in the NdlInfo table of the app-private SQLite database NdlDB. open()
 * must run first: it creates the table if missing, upgrades the schema one step at a time using
 * the database's user version, and stores the handle in database. clearNewUpdate and close then
 * use that handle.
 */
package com.baidu.shucheng91.bookread.ndl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.pandareaderlib.util.ErrorLogger;

public final class NdlDatabase {

	Context context;

	public SQLiteDatabase database = null;

	public NdlDatabase(Context context) {
		this.context = context;
	}

	/**
	 * Returns false and logs if opening or any schema step throws; database may already hold an
	 * open handle by then.
	 */
	public final boolean open() {

		boolean result = true;

		try {
			database = context.openOrCreateDatabase("NdlDB",
					Context.MODE_PRIVATE, null);
			// The statement does nothing once the table exists, so it can run on every open.
			database.execSQL("CREATE TABLE IF NOT EXISTS "
					+ "NdlInfo"
					+ " ("
					+ "AbsoluteFileName"
					+ " VARCHAR, "
					+ "BookId" + " VARCHAR, "
					+ "BookName"
					+ " VARCHAR, "
					+ "ResType int, "
					+ "LatestUpdateTime long, "
					+ "ReadUrl VARCHAR, "
					+ "NewUpdate"
					+ " int DEFAULT 0);" );
			
            // The upgrades are chained ifs, not else-ifs, so a new database at version 0 runs
            // every step in one call and ends at version 3. Each setVersion keeps later opens from
            // adding the same columns again.
            if (database.getVersion() == 0) {
            	database.execSQL("alter table "
                        + "NdlInfo"
                        + " add chapternum int");
            	database.execSQL("alter table "
                        + "NdlInfo"
                        + " add NewChapterCount int");
                database.setVersion(1);
            }

            if (database.getVersion() == 1) {
            	database.execSQL("alter table "
                        + "NdlInfo"
                        + " add LatestChapter"
                        + " VARCHAR");
            	database.execSQL("alter table "
                        + "NdlInfo"
                        + " add NotifyChapterPush"
                        + " int DEFAULT 0");
            	database.execSQL("alter table "
                        + "NdlInfo"
                        + " add NotifyBookShelf"
                        + " int DEFAULT 1");
                database.execSQL("alter table "
                        + "NdlInfo"
                        + " add IsFull"
                        + " int ");
            	database.execSQL("alter table "
                        + "NdlInfo"
                        + " add LatestPushShowChapterIndex"
                        + " int DEFAULT 0 ");
                database.setVersion(2);
            }
            if (database.getVersion() == 2) {
                database.execSQL("alter table "
                        + "NdlInfo"
                        + " add lastUpdateDesc"
                        + " VARCHAR");
                database.setVersion(3);
            }
			
		} catch (Exception e) {
			ErrorLogger.logError(e);
			result = false;
		}

		return result;
	}

	/**
	 * Zeroes NewUpdate and NewChapterCount for the ResType 5 row with this bookId, passed as a
	 * bound argument. Returns false when open() has not set a handle or the update throws, and
	 * true even if no row matched.
	 */
	public final boolean clearNewUpdate(String bookId){

		if (database == null) {
			return false;
		}
		
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(" Update ")
			.append("NdlInfo")
			.append(" Set NewUpdate = 0, NewChapterCount = 0 ")
			.append(" Where ResType = ")
			.append('5')
			.append(" And BookId = ?");
			database.execSQL(sb.toString(), new Object[] { bookId });
		} catch (Exception e) {
			return false;
		}
		return true;
	
	}
	
	public final void close() {
		// Only an open handle is closed, and the field keeps its reference afterwards.
		if (database != null && database.isOpen()) {
			try {
				database.close();
			} catch (Exception e) {
				ErrorLogger.logError(e);
			}
		}
	}
}
