/*
 * Builds a small NDB magazine zip in the library folder and launches MagazineActivity on it
 * through the "absolutePath" extra. It then checks that the screen finishes with the
 * not-authorized toast and that no page is ever counted. The outer zip holds ndb.info (type=3), a
 * pages.txt list naming one page entry, and that page as a nested zip built by page(). Both zips
 * fill their entries through put().
 */
package com.baidu.shucheng91.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A local NDB magazine is refused at the genuine-copy check, which this build can pass for no copy. */
@RunWith(RobolectricTestRunner.class)
public class MagazineActivityTest {

	@Test
	public void refusesLocalNdbMagazine() throws Exception {
		File file = new File(FileResolver.getLibraryPath(), "mag.ndb");
		// The try-with-resources block closes the zip, which writes its central directory before
		// the activity reads the file; an unclosed stream would leave an archive that cannot be
		// read.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			put(out, "ndb.info", "format=NDB1\ntype=3\ntitle=Mag\n".getBytes("UTF-8"));
			put(out, "pages.txt", "1 page0.zip\n".getBytes("UTF-8"));
			put(out, "page0.zip", page());
		}
		// The intent MagazineDispatchActivity sends on for a magazine.
		MagazineActivity magazine = Robolectric.buildActivity(MagazineActivity.class,
				new Intent().putExtra("absolutePath", file.getAbsolutePath())).setup().get();
		assertTrue(magazine.isFinishing());
		assertEquals(magazine.getString(R.string.ndb_not_authorized), ShadowToast.getTextOfLatestToast());
		// pageCount staying at 0 shows the refusal happens before any page entry is loaded.
		assertEquals(0, magazine.pageCount);
	}

	/** A page in the PageData layout: a picture whose whole area opens a text layer. */
	private static byte[] page() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The page zip is built in memory, and its bytes become the "page0.zip" entry of the outer
		// magazine zip.
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			put(out, "page.txt", "image p.png\nevent 1 0 0 0 4 4\nlayer text Hello\n".getBytes("UTF-8"));
			put(out, "p.png", ComicActivityTest.png(1));
		}
		return bytes.toByteArray();
	}

	/**
	 * Starts a new entry and writes its bytes; the next putNextEntry or the stream's close ends
	 * the entry, so callers never close entries themselves.
	 */
	private static void put(ZipOutputStream out, String name, byte[] data) throws Exception {
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
	}
}
