/*
 * Checks that the two local stores give back what was saved. RecordCacheOps keeps the logged-in
 * user until it is removed by id. BookInfoHelper and BookDb keep shelf books keyed by path and
 * find them by book id. The shelf may already hold books from other tests in the same JVM, so
 * counts are compared with the size before saving.
 */
package com.fenlatra.lite.c.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenlatra.lite.c.store.BookDb;
import com.fenlatra.lite.storage.BookRow;
import com.fenlatra.lite.storage.UserInfo;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stores keep and return what they were given: the logged-in user (RecordCacheOps, which the
 * protocol URLs and the Mine tab read) and the shelf's books (the BookDb the shelf loaders read).
 */
@RunWith(RobolectricTestRunner.class)
public class UserAndShelfStoreTest {

	@Test
	public void userStoreKeepsTheLoggedInUserUntilRemoved() {
		// Per the asserts below, the second argument is the refresh token, the fourth is the value
		// getName returns and the last is the last login time.
		UserInfo user = new UserInfo("20001", "refresh-1", "O'Neil", "session-1", "", "0", "1", 5L);
		user.setMobilePhone("13800001111");
		RecordCacheOps.saveRecord(user);

		UserInfo back = RecordCacheOps.getRecord();
		assertEquals("20001", back.getUserId());
		assertEquals("O'Neil", back.getNickName());
		// getName returns the fourth constructor argument, "session-1", not the nickname.
		assertEquals("session-1", RecordCacheOps.getName());
		assertEquals("refresh-1", back.getRefreshToken());
		assertEquals("13800001111", back.getMobilePhone());
		assertEquals(5L, back.getLastLoginTime());

		RecordCacheOps.removeRecord("20001");
		// Removing by the user's id leaves no record at all.
		assertNull(RecordCacheOps.getRecord());
	}

	@Test
	public void shelfBooksAreKeptByPathAndFoundById() {
		String path = FileResolver.resolvePath("Books/Charlotte's Web.txt");
		// Counted first so the check below holds even when earlier tests left books in the
		// database.
		int before = shelf().size();
		BookInfoHelper.saveBook(new BookRow(path, "", "", "Charlotte's Web", "0", "", 3L));
		BookInfoHelper.saveBook(new BookRow("online/7001", "7001", "1", "The Lantern", "1", "http://h/7001", 4L));
		// saved again under the same path: replaced, not added
		BookInfoHelper.saveBook(new BookRow("online/7001", "7001", "1", "The Lantern Keeper", "1", "http://h/7001", 4L));

		HashMap<String, BookRow> shelf = shelf();
		// Three saves but only two new entries: the second save of online/7001 replaced the first.
		assertEquals(before + 2, shelf.size());
		assertEquals("Charlotte's Web", shelf.get(path).getBookName());
		assertEquals(3L, shelf.get(path).getCreateTime());
		// findBook searches by the book id, the second constructor argument, and gets the replaced
		// row's name.
		BookRow online = BookInfoHelper.findBook("7001");
		assertEquals("The Lantern Keeper", online.getBookName());
		assertEquals("http://h/7001", online.getReadUrl());
		assertEquals("1", online.getSiteId());
	}

	/** The shelf as the book database holds it (other tests of this JVM may have left books). */
	private static HashMap<String, BookRow> shelf() {
		BookDb db = BookDb.getInstance();
		// The database is opened only for the read; the finally closes it even if getAllMap
		// throws.
		db.open();
		try {
			return db.getAllMap();
		} finally {
			db.close();
		}
	}
}
