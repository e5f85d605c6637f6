/*
 * Reads bookmark rows from ReadMarkStore into FavoriteBook lists. Each method opens the store,
 * walks its cursors from the last row to the first, maps fixed column indexes onto book fields,
 * and closes the cursor and the store in finally. queryByKeys runs one query by author, name and
 * id. queryAll joins the marks for a file path with the marks for a book id. Both return null when
 * no row is found.
 */
package com.baidu.shucheng91.favorite;

import android.database.Cursor;

import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.util.ArrayList;

public final class FavoriteQuery {
	public static final ArrayList<FavoriteBook> queryByKeys(String author, String name, String uuid) {
		ArrayList<FavoriteBook> books = null;
		ReadMarkStore readMarkStore = null;
		Cursor queryMarks = null;
		try {
			readMarkStore = new ReadMarkStore();
			readMarkStore.openDatabase();
			queryMarks = readMarkStore.queryMarks(author, name, uuid);
			// A null or empty cursor leaves the result null, not an empty list.
			if (queryMarks != null && queryMarks.getCount() > 0) {
				int i = 0;
				int count = queryMarks.getCount();
				// Walking from the last row backward puts the list in reverse cursor order: rows
				// A, B, C give C, B, A.
				queryMarks.moveToLast();
				books = new ArrayList<FavoriteBook>();
				for (; i < count; ++i) {
					FavoriteBook book = new FavoriteBook();
					String cover = queryMarks.getString(0);
					// FileResolver rewrites the stored path; when that returns null, the raw
					// column value is kept.
					cover = FileResolver.resolvePath(cover);
					
					book.setCoverUrl(cover != null ? cover : queryMarks.getString(0));					
					// Column indexes are fixed: 0 cover URL, 1 last chapter, 2 update time, 3
					// unread count, 4 last read time, 6 read status, 7 extra, 8 sort order, 10
					// book id, 11 chapter id, 12 author, 13 progress. Columns 5 and 9 are not
					// read.
					book.setBookId(queryMarks.getString(10));
					book.setReadStatus(queryMarks.getInt(6));
					book.setLastReadTime(queryMarks.getLong(4));
					book.setUpdateTime(queryMarks.getLong(2));
					book.setLastChapter(queryMarks.getString(1));
					book.setUnreadCount(queryMarks.getInt(3));
					book.setExtra(queryMarks.getString(7));
					book.setSortOrder(queryMarks.getInt(8));
					book.setAuthor(queryMarks.getString(12));
					book.setChapterId(queryMarks.getString(11));
					book.setProgress(queryMarks.getInt(13));
					books.add(book);
					queryMarks.moveToPrevious();
				}
			} else {
				books = null;
			}
		} catch(Exception e) {
			ErrorLogger.logError(e);
		} finally {
			if (queryMarks != null && !queryMarks.isClosed()) {
				queryMarks.close();
			}
			// Cleanup runs on success and failure alike, and skips a cursor or store that is
			// already closed.
			if (readMarkStore != null && readMarkStore.isOpen()) {
				readMarkStore.close();
			}
		}
		return books;
	}

	/**
	 * Returns the marks matched by file path followed by the marks matched by book id, each group
	 * in reverse cursor order; rows found by both queries are not deduplicated.
	 */
	public static final ArrayList<FavoriteBook> queryAll(String bookPath, String bookId) {
		ArrayList<FavoriteBook> books = null;
		ReadMarkStore readMarkStore = null;
		Cursor queryMarks = null;
		try {
			readMarkStore = new ReadMarkStore();
			readMarkStore.openDatabase();
			queryMarks = readMarkStore.queryFileMarks(bookPath);
            if (queryMarks != null && queryMarks.getCount() > 0) {
                int i = 0;
                int count = queryMarks.getCount();
                queryMarks.moveToLast();
                books = new ArrayList<FavoriteBook>();
                for (; i < count; ++i) {
                    FavoriteBook book = new FavoriteBook();
					String cover = queryMarks.getString(0);
					cover = FileResolver.resolvePath(cover);
					book.setCoverUrl(cover != null ? cover : queryMarks.getString(0));
                    book.setBookId(queryMarks.getString(10));
                    book.setReadStatus(queryMarks.getInt(6));
                    book.setLastReadTime(queryMarks.getLong(4));
                    book.setUpdateTime(queryMarks.getLong(2));
                    book.setLastChapter(queryMarks.getString(1));
                    book.setUnreadCount(queryMarks.getInt(3));
                    book.setExtra(queryMarks.getString(7));
                    book.setSortOrder(queryMarks.getInt(8));
                    book.setAuthor(queryMarks.getString(12));
                    book.setChapterId(queryMarks.getString(11));
                    book.setProgress(queryMarks.getInt(13));
                    queryMarks.moveToPrevious();
                    books.add(book);
                }
            }

            // The first cursor is closed here because the variable is reused for the second query,
            // and finally closes only the last cursor assigned.
            if (queryMarks != null && !queryMarks.isClosed()) {
                queryMarks.close();
            }

			queryMarks = readMarkStore.queryBookMarks(bookId);
			if (queryMarks != null && queryMarks.getCount() > 0) {
				int i = 0;
				int count = queryMarks.getCount();
				queryMarks.moveToLast();
				// The list already exists only if the path query found rows; rows from the id
				// query are appended after them.
				if (books == null) {
					books = new ArrayList<FavoriteBook>();
				}
				for (; i < count; ++i) {
					FavoriteBook book = new FavoriteBook();
					String cover = queryMarks.getString(0);
					cover = FileResolver.resolvePath(cover);
					book.setCoverUrl(cover != null ? cover : queryMarks.getString(0));					
					book.setBookId(queryMarks.getString(10));
					book.setReadStatus(queryMarks.getInt(6));
					book.setLastReadTime(queryMarks.getLong(4));
					book.setUpdateTime(queryMarks.getLong(2));
					book.setLastChapter(queryMarks.getString(1));
					book.setUnreadCount(queryMarks.getInt(3));
					book.setExtra(queryMarks.getString(7));
					book.setSortOrder(queryMarks.getInt(8));
					book.setAuthor(queryMarks.getString(12));
					book.setChapterId(queryMarks.getString(11));
					book.setProgress(queryMarks.getInt(13));
					books.add(book);
					queryMarks.moveToPrevious();
				}
			}
		} catch(Exception e) {
			ErrorLogger.logError(e);
		} finally {
			if (queryMarks != null && !queryMarks.isClosed()) {
				queryMarks.close();
			}
			if (readMarkStore!= null && readMarkStore.isOpen()) {
				readMarkStore.close();
			}
		}
		return books;
	}
}
