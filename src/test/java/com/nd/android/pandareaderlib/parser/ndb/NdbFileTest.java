/*
 * Runs under Robolectric and writes small zips into the library folder with
 * FileBrowserTest.writeZip. It expects NdbFile.open to return a valid book with type, title and
 * chapter offsets for a text book, an invalid book for an unknown format name, and null for a file
 * that is not a zip. Each opened book is closed after its checks.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The NDB parser over the layout of README: the header and a text book's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class NdbFileTest {

	@Test
	public void readsHeaderAndTextBookCatalogue() throws Exception {
		File text = new File(FileResolver.getLibraryPath(), "text.ndb");
		// The malformed middle catalogue line is expected to be skipped, leaving two chapters.
		// Offset 13 is where "Chapter two." begins in text.txt.
		FileBrowserTest.writeZip(text,
				"ndb.info", "format=NDB1\ntype=1\ntitle=Tiny\n",
				"text.txt", "Chapter one. Chapter two.",
				"catalog.txt", "0\tOne\nbad line\n13\tTwo\n");
		NdbFile book = NdbFile.open(text.getAbsolutePath());
		assertTrue(book.isValid());
		assertEquals(1, book.getType());
		assertEquals("Tiny", book.getTitle());
		assertEquals(2, book.getCatalog().getChapterCount());
		assertArrayEquals(new int[] {0, 13}, book.getCatalog().getChapterOffsets());
		book.close();

		// Wrong format name or a file that is no zip: not a book.
		File other = new File(FileResolver.getLibraryPath(), "other.ndb");
		FileBrowserTest.writeZip(other, "ndb.info", "format=NDB9\ntype=2\n");
		NdbFile wrong = NdbFile.open(other.getAbsolutePath());
		assertFalse(wrong.isValid());
		wrong.close();
		assertNull(NdbFile.open(FileBrowserTest.write(other, "plain").getAbsolutePath()));
	}
}
