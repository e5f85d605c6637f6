/*
 * Builds the names of the two per-book chapter databases, which also serve as their file names
 * under the database folder.
 */
package com.fenlatra.lite.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;

import java.util.Locale;

public abstract class BookDatabases extends BaseDatabase {

	/**
	 * e.g. bookId 42 gives Book_42_ChapterDB, and a null bookId gives Book_null_ChapterDB.
	 */
	static final String chapterTableName(final String bookId) {
		return String.format(Locale.getDefault(), "Book_%1$s_ChapterDB", bookId);
	}

	static final String chapterSyncTableName(final String bookId) {
		return String.format(Locale.getDefault(), "Book_%1$s_ChapterSyncDB", bookId);
	}

	/**
	 * Deletes both per-book databases from the database folder they are opened in (see
	 * DbUtils.openDatabase). A null context does nothing.
	 */
	public static void deleteBookDatabases(final Context context, final String bookId) {
		if (context != null) {
			// deleteDatabase also removes the journal and side files and returns false when
			// nothing existed; the second delete runs either way.
			SQLiteDatabase.deleteDatabase(new File(FileResolver.resolvePath("database/" + chapterTableName(bookId))));
			SQLiteDatabase.deleteDatabase(new File(FileResolver.resolvePath("database/" + chapterSyncTableName(bookId))));
		}
	}

}
