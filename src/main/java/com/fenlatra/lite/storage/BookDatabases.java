package com.fenlatra.lite.storage;

import android.content.Context;

import java.util.Locale;

public abstract class BookDatabases extends BaseDatabase {

	/**
	 * Each book has its own database file. For example, bookId "42" gives "Book_42_ChapterDB".
	 */
	static final String chapterTableName(final String bookId) {
		return String.format(Locale.getDefault(), "Book_%1$s_ChapterDB", bookId);
	}

	static final String chapterSyncTableName(final String bookId) {
		return String.format(Locale.getDefault(), "Book_%1$s_ChapterSyncDB", bookId);
	}

	/**
	 * Deletes both per-book databases. A null context does nothing.
	 */
	public static void deleteBookDatabases(final Context context, final String bookId) {
		if (context != null) {
			context.deleteDatabase(chapterTableName(bookId));
			context.deleteDatabase(chapterSyncTableName(bookId));
		}
	}

}
