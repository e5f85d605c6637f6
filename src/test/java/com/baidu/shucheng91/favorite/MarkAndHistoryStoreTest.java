/*
 * Checks the reader's two local stores for a file name containing an apostrophe. ReadMarkStore
 * adds, replaces, lists and deletes bookmarks for one file, through the cursor columns the
 * bookmark list reads. HistoryDb saves a reading place, marks it deleted, saves again and must
 * return only the last place. mark and place build records the way the reader builds them, so the
 * asserted columns map back to their setters.
 */
package com.baidu.shucheng91.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reader's bookmark store (ReadMarkStore, read back as the bookmark list reads it) and its
 * reading history (HistoryDb, as the PDF reader saves and restores its page) keep and return
 * what they were given, for a file whose name has an apostrophe.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkAndHistoryStoreTest {
	/**
	 * The apostrophe would end a quoted SQL string literal, so the name tests that it is kept and
	 * found intact.
	 */
	private static final String FILE = "Books/Tom's notes.txt";

	@Test
	public void bookmarksAreKeptPerFileUntilDeleted() {
		ReadMarkStore store = new ReadMarkStore();
		assertTrue(store.openDatabase());
		try {
			assertTrue(store.addBookmark(mark(120, "Chapter 2")));
			assertTrue(store.addBookmark(mark(480, "Chapter 3")));
			// the same place again replaces the mark there
			assertTrue(store.addBookmark(mark(480, "Chapter 3")));
			// With null for both extra arguments, the query returns every mark of the file.
			Cursor marks = store.queryMarks(FILE, null, null);
			try {
				assertEquals(2, marks.getCount());
				// The last row is expected to be the mark at 480.
				marks.moveToLast();
				// Column 0 holds the resolved path, not the raw relative name.
				assertEquals(FileResolver.resolvePath(FILE), marks.getString(0));
				assertEquals("Chapter 3 text", marks.getString(1));
				assertEquals("Chapter 3", marks.getString(7));
				// Column 13 gives 480, the value mark set as both progress and update time. Column
				// 6 returns the read status 25.
				assertEquals(480, marks.getInt(13));
				assertEquals(25, marks.getInt(6));
			} finally {
				ReadMarkStore.closeCursor(marks);
			}
			// as DetailMarkFragment deletes one
			assertTrue(store.deleteChapterMark(FILE, 0, "Chapter 2", 120L, 0, 120));
			Cursor left = store.queryMarks(FILE, null, null);
			try {
				assertEquals(1, left.getCount());
			} finally {
				ReadMarkStore.closeCursor(left);
			}
		} finally {
			store.close();
		}
	}

	/**
	 * The file path goes into the cover URL and the chapter name into extra. The mark's text is
	 * the chapter name plus " text", and offset serves as both progress and update time.
	 */
	private static FavoriteBook mark(int offset, String chapter) {
		FavoriteBook mark = new FavoriteBook();
		mark.setCoverUrl(FILE);
		mark.setBookId("");
		mark.setAuthor("");
		mark.setExtra(chapter);
		mark.setLastChapter(chapter + " text");
		mark.setProgress(offset);
		mark.setUpdateTime(offset);
		mark.setReadStatus(25);
		return mark;
	}

	@Test
	public void historyKeepsTheLastPlaceReadInAFile() {
		HistoryDb history = new HistoryDb();
		assertTrue(history.openDatabase());
		try {
			assertTrue(history.saveHistory(place(12)));
			// Saving again after the deletion mark must leave one record: countHistory is checked
			// to be 1.
			history.markHistoryDeleted(FileResolver.resolvePath(FILE));
			assertTrue(history.saveHistory(place(31)));

			BookDetail back = history.getHistoryRecord(FILE);
			assertNotNull(back);
			assertEquals(31, back.getStatus());
			assertEquals("Tom's notes", back.getAuthor());
			// The book type set from page 31, 1000 × 31 / 200 = 155, comes back as the download
			// state.
			assertEquals(155, back.getDownloadState());
			assertEquals(1, history.countHistory());
		} finally {
			history.closeDatabase();
		}
	}

	/** As PdfViewActivity saves the page it shows. */
	private static BookDetail place(int page) {
		BookDetail detail = new BookDetail();
		detail.setTitle(FileResolver.resolvePath(FILE));
		detail.setAuthor("Tom's notes");
		detail.setLastRead(0L);
		// Integer arithmetic: page 12 gives 60 and page 31 gives 155.
		detail.setBookType(1000 * page / 200);
		detail.setLastUpdate(System.currentTimeMillis());
		detail.setWordCount(page);
		detail.setStatus(page);
		return detail;
	}
}
