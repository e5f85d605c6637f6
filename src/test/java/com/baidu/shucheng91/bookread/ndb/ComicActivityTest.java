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

/** An NDB comic opened from a file as the file browser opens it, and paged through. */
@RunWith(RobolectricTestRunner.class)
public class ComicActivityTest {

	@Test
	public void dispatcherOpensComicAndRefusesUnlicensedCopy() throws Exception {
		File comic = writeComic(new File(FileResolver.getLibraryPath(), "free.ndb"), "", 1);
		MagazineDispatchActivity dispatch = Robolectric.buildActivity(MagazineDispatchActivity.class, view(comic)).setup().get();
		Intent started = shadowOf(dispatch).getNextStartedActivity();
		assertEquals(ComicActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(comic.getAbsolutePath(), started.getData().getPath());
		assertTrue(dispatch.isFinishing());

		File locked = writeComic(new File(FileResolver.getLibraryPath(), "locked.ndb"),
				"protected=1\nlicensee=someone\ncheck=00\n", 1);
		dispatch = Robolectric.buildActivity(MagazineDispatchActivity.class, view(locked)).setup().get();
		assertNull(shadowOf(dispatch).getNextStartedActivity());
		assertEquals(dispatch.getString(R.string.ndb_not_authorized), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pagesThroughComic() throws Exception {
		File comic = writeComic(new File(FileResolver.getLibraryPath(), "three.ndb"), "", 3);
		ComicActivity activity = Robolectric.buildActivity(ComicActivity.class,
				new Intent().setData(Uri.fromFile(comic))).setup().get();
		waitForLabel(activity, "1/3");
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		waitForLabel(activity, "2/3");
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		waitForLabel(activity, "3/3");
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.last_page), ShadowToast.getTextOfLatestToast());
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		waitForLabel(activity, "2/3");
	}

	private static Intent view(File file) {
		return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "nd.android.file/ndb");
	}

	private static void waitForLabel(ComicActivity activity, String label) throws Exception {
		for (int i = 0; i < 150 && findText(activity.getWindow().getDecorView(), label) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(label, findText(activity.getWindow().getDecorView(), label));
	}

	private static String findText(View view, String text) {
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

	/** An NDB comic (h8 layout) of tiny PNG pages listed in pages.txt. */
	static File writeComic(File file, String licence, int pages) throws Exception {
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry("ndb.info"));
			out.write(("format=NDB1\ntype=2\ntitle=Comic\n" + licence).getBytes("UTF-8"));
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

	public static byte[] png(int shade) throws Exception {
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0x102030 * (shade + 1));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
