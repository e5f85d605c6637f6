package com.nd.android.pandareaderlib.parser.ndb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The NDB parser over the layout of README (h8), and its genuine-copy check. */
@RunWith(RobolectricTestRunner.class)
public class NdbFileTest {

	@Test
	public void readsTextBookAndComicLayouts() throws Exception {
		File text = new File(FileResolver.getLibraryPath(), "text.ndb");
		FileBrowserTest.writeZip(text,
				"ndb.info", "format=NDB1\ntype=1\ntitle=Tiny\nprotected=0\n",
				"text.txt", "Chapter one. Chapter two.",
				"catalog.txt", "0\tOne\nbad line\n13\tTwo\n");
		NdbFile book = NdbFile.open(text.getAbsolutePath());
		assertTrue(book.isValid());
		assertEquals(1, book.getType());
		assertEquals("Tiny", book.getTitle());
		assertEquals("Chapter one. Chapter two.", book.readText());
		assertEquals(2, book.getCatalog().getChapterCount());
		assertArrayEquals(new int[] {0, 13}, book.getCatalog().getChapterOffsets());
		book.close();

		// A comic without a page list shows its pictures in name order.
		File comic = new File(FileResolver.getLibraryPath(), "comic.ndb");
		FileBrowserTest.writeZip(comic, "ndb.info", "format=NDB1\ntype=2\n", "b.png", "B", "a.jpg", "A", "note.txt", "n");
		NdbFile pictures = NdbFile.open(comic.getAbsolutePath());
		assertEquals(2, pictures.getPageCount());
		assertEquals("a.jpg", pictures.getPageEntry(0));
		assertEquals("B", new String(pictures.readPage(1), "UTF-8"));
		pictures.close();

		// Wrong format name or a file that is no zip: not a book.
		File other = new File(FileResolver.getLibraryPath(), "other.ndb");
		FileBrowserTest.writeZip(other, "ndb.info", "format=NDB9\ntype=2\n");
		NdbFile wrong = NdbFile.open(other.getAbsolutePath());
		assertFalse(wrong.isValid());
		assertFalse(wrong.isAuthorized(RuntimeEnvironment.getApplication()));
		wrong.close();
		assertNull(NdbFile.open(FileBrowserTest.write(other, "plain").getAbsolutePath()));
	}

	@Test
	public void protectedCopyPassesOnlyWithItsOwnLicence() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String device = NdbUtils.createDeviceId(context);
		File file = new File(FileResolver.getLibraryPath(), "licensed.ndb");
		String good = sha1(device + "P1");
		// No licence at all, another device's licence, a check for other content: refused.
		assertFalse(authorized(file, context, "protected=1\n"));
		assertFalse(authorized(file, context, "protected=1\nlicensee=other\ncheck=" + sha1("otherP1") + "\n"));
		assertFalse(authorized(file, context, "protected=1\nlicensee=" + device + "\ncheck=" + sha1(device + "P2") + "\n"));
		// The licence of this device whose check covers this very content: accepted.
		assertTrue(authorized(file, context, "protected=1\nlicensee=" + device + "\ncheck=" + good + "\n"));
		// A free copy passes.
		assertTrue(authorized(file, context, "protected=0\n"));
	}

	static boolean authorized(File file, Context context, String licence) throws Exception {
		writeComic(file, licence);
		NdbFile ndb = NdbFile.open(file.getAbsolutePath());
		try {
			return ndb.isAuthorized(context);
		} finally {
			ndb.close();
		}
	}

	/** A one-page comic whose page holds "P1". */
	static void writeComic(File file, String licence) throws Exception {
		FileBrowserTest.writeZip(file, "ndb.info", "format=NDB1\ntype=2\n" + licence, "p1.png", "P1");
	}

	static String sha1(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
