/*
 * Builds comic archives as zips of tiny PNG pages and opens them in the comic reader through a
 * file URI. The NDB layout adds an info entry and a page list, while the CBZ layout holds only the
 * pages. The reader's state is read back from the page label text, which a recursive search of the
 * window's views finds, and from the latest toast.
 */
package com.baidu.shucheng91.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The comic reader: a local NDB comic is refused at the genuine-copy check, which this build can
 * pass for no copy; a CBZ comic, opened as the file browser opens it, is paged through.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicActivityTest {

	@Test
	public void refusesLocalNdbComic() throws Exception {
		// A one-page comic, so a "1/1" label would appear if the reader got as far as showing a
		// page.
		File comic = writeComic(new File(FileResolver.getLibraryPath(), "comic.ndb"), 1);
		// The intent MagazineDispatchActivity sends on for a comic.
		ComicActivity activity = Robolectric.buildActivity(ComicActivity.class,
				new Intent().setData(Uri.fromFile(comic))).setup().get();
		// One second of looper time lets the check run and the screen finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.ndb_not_authorized), ShadowToast.getTextOfLatestToast());
		assertNull(findText(activity.getWindow().getDecorView(), "1/1"));
	}

	@Test
	public void pagesThroughComic() throws Exception {
		// Three pages, so the labels run from 1/3 to 3/3.
		File comic = writeCbz(new File(FileResolver.getLibraryPath(), "three.cbz"), 3);
		ComicActivity activity = Robolectric.buildActivity(ComicActivity.class,
				new Intent().setData(Uri.fromFile(comic))).setup().get();
		waitForLabel(activity, "1/3");
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		waitForLabel(activity, "2/3");
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		waitForLabel(activity, "3/3");
		// A third right press at 3/3 stays on the last page and only shows the last-page toast.
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.last_page), ShadowToast.getTextOfLatestToast());
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		waitForLabel(activity, "2/3");
	}

	private static void waitForLabel(ComicActivity activity, String label) throws Exception {
		// Tries up to 150 times, each a 20 ms real sleep plus 100 ms of looper time, so work off
		// the main thread can finish; a label that never appears fails the assertion below.
		for (int i = 0; i < 150 && findText(activity.getWindow().getDecorView(), label) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(label, findText(activity.getWindow().getDecorView(), label));
	}

	private static String findText(View view, String text) {
		// Depth-first search; returns the text itself when some TextView shows exactly that text,
		// and null otherwise.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return text;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** An NDB comic (README's layout) of tiny PNG pages listed in pages.txt. */
	static File writeComic(File file, int pages) throws Exception {
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// Writes ndb.info first with the format, type and title lines, then each page, then
			// pages.txt listing the pages one per line in order.
			out.putNextEntry(new ZipEntry("ndb.info"));
			out.write("format=NDB1\ntype=2\ntitle=Comic\n".getBytes("UTF-8"));
			StringBuilder list = new StringBuilder();
			for (int i = 0; i < pages; i++) {
				out.putNextEntry(new ZipEntry("p" + i + ".png"));
				out.write(png(i));
				list.append("p").append(i).append(".png\n");
			}
			out.putNextEntry(new ZipEntry("pages.txt"));
			out.write(list.toString().getBytes("UTF-8"));
		}
		return file;
	}

	/** A CBZ comic: a zip of tiny PNG pages. */
	static File writeCbz(File file, int pages) throws Exception {
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < pages; i++) {
				out.putNextEntry(new ZipEntry("p" + i + ".png"));
				out.write(png(i));
			}
		}
		return file;
	}

	public static byte[] png(int shade) throws Exception {
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		// The 4x4 RGB image is black except for pixel (0,0), whose colour 0x102030 * (shade + 1)
		// makes each page different: shade 0 gives 0x102030, shade 1 gives 0x204060 and shade 2
		// gives 0x306090.
		image.setRGB(0, 0, 0x102030 * (shade + 1));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Encoded with the JVM's ImageIO, which these tests can use because they run on a desktop
		// JVM.
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
