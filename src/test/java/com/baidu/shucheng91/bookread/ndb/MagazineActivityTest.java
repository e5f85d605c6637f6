package com.baidu.shucheng91.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An NDB magazine: pages turned, and a page's hot area opening its layer. */
@RunWith(RobolectricTestRunner.class)
public class MagazineActivityTest {

	@Test
	public void turnsPagesAndOpensLayer() throws Exception {
		File file = new File(FileResolver.getLibraryPath(), "mag.ndb");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			put(out, "ndb.info", "format=NDB1\ntype=3\ntitle=Mag\n".getBytes("UTF-8"));
			put(out, "pages.txt", "1 page0.zip\n1 page1.zip\n".getBytes("UTF-8"));
			put(out, "page0.zip", page());
			put(out, "page1.zip", page());
		}
		MagazineActivity magazine = Robolectric.buildActivity(MagazineActivity.class,
				new Intent().putExtra("absolutePath", file.getAbsolutePath())).setup().get();
		idle();
		assertFalse(magazine.isFinishing());
		assertEquals(2, magazine.pageCount);
		assertEquals(0, magazine.pageAdapter.currentPage);

		magazine.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		idle();
		assertEquals(1, magazine.pageAdapter.currentPage);
		assertEquals(Integer.valueOf(1), magazine.currentThumb.getTag());

		// The whole picture is a hot area that opens the text layer; back closes the layer.
		tap(magazine.currentThumb);
		idle();
		assertNotNull(magazine.getCurrentLayerView());
		assertEquals("TextLayerView", magazine.getCurrentLayerView().getClass().getSimpleName());
		magazine.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(magazine.getCurrentLayerView());

		magazine.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		idle();
		assertEquals(0, magazine.pageAdapter.currentPage);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void tap(android.view.View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A page in the PageData layout: a picture whose whole area opens a text layer. */
	private static byte[] page() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			put(out, "page.txt", "image p.png\nevent 1 0 0 0 4 4\nlayer text Hello\n".getBytes("UTF-8"));
			put(out, "p.png", ComicActivityTest.png(1));
		}
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream out, String name, byte[] data) throws Exception {
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
	}
}
