/*
 * Writes a zip of two PNGs, a text file and a .bin, opens it in CompressFileActivity and checks
 * the listed rows. It then checks the screens started for a text entry and for a picture entry.
 * Finally ViewImage is started on the same archive with two entries to walk next and previous.
 * Starting another screen can take several looper rounds, so waitForStart polls with short
 * real-time sleeps.
 */
package com.baidu.shucheng91.browser.compressfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.baidu.shucheng91.bookread.ndb.ComicActivityTest;
import com.baidu.shucheng91.bookread.picture.ViewImage;
import com.baidu.shucheng91.bookread.picture.ViewImageTest;
import com.baidu.shucheng91.bookread.vipimage.VipImage;
import com.baidu.shucheng91.browser.adapter.FileItem;
import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A zip as the file browser opens it: its entries listed, one opened, then the next and previous. */
@RunWith(RobolectricTestRunner.class)
public class CompressFileActivityTest {

	@Test
	public void listsEntriesOpensOneAndMovesToNextAndPrevious() throws Exception {
		File zip = new File(FileResolver.getLibraryPath(), "pack.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] {"b.png", "a.png", "notes.txt", "skip.bin"}) {
				out.putNextEntry(new ZipEntry(name));
				// PNG entries get image bytes from ComicActivityTest.png, keyed by the name's
				// first letter; the others get the same text bytes.
				out.write(name.endsWith(".png") ? ComicActivityTest.png(name.charAt(0)) : "words".getBytes("UTF-8"));
			}
		}
		CompressFileActivity activity = Robolectric.buildActivity(CompressFileActivity.class,
				new Intent().putExtra("compressfilepath", zip.getAbsolutePath())).setup().get();
		ListView list = null;
		for (int i = 0; i < 50 && list == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			list = FileBrowserTest.findList(activity.getWindow().getDecorView());
		}
		assertNotNull(list);
		// Viewable entries only, by name.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("a.png", ((FileItem) list.getAdapter().getItem(0)).getName());
		assertEquals("notes.txt", ((FileItem) list.getAdapter().getItem(2)).getName());

		list.performItemClick(null, 2, 2);
		Intent text = waitForStart(activity);
		assertEquals(TextViewerActivity.class.getName(), text.getComponent().getClassName());
		assertEquals("notes.txt", text.getStringExtra("chapterName"));
		assertEquals(zip.getAbsolutePath(), text.getStringExtra("compressFileAbsolutePath"));

		// A fresh activity is built for the picture entry instead of reusing the first one, which
		// has already started the text reader.
		activity = Robolectric.buildActivity(CompressFileActivity.class,
				new Intent().putExtra("compressfilepath", zip.getAbsolutePath())).setup().get();
		// A fixed 300 ms of looper time, rather than polling, has to be enough for the list to get
		// its adapter before row 0 is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		FileBrowserTest.findList(activity.getWindow().getDecorView()).performItemClick(null, 0, 0);
		Intent image = waitForStart(activity);
		assertEquals(VipImage.class.getName(), image.getComponent().getClassName());
		ArrayList<String> entries = image.getStringArrayListExtra("filePathList");
		// The list handed to the picture reader holds all three viewable entry names, the text
		// entry included, in name order.
		assertEquals("[a.png, b.png, notes.txt]", entries.toString());
		assertTrue(new File(image.getStringExtra("absolutePath")).isFile());

		// The picture viewer walks the archive's entries: next, past the end, previous.
		ViewImage viewer = Robolectric.buildActivity(ViewImage.class, new Intent()
				.putExtra("compressFileAbsolutePath", zip.getAbsolutePath())
				.putExtra("filePathList", new ArrayList<>(entries.subList(0, 2)))
				.putExtra("filePosition", 0)).setup().get();
		assertEquals("1/2  a.png", ViewImageTest.title(viewer));
		ViewImageTest.press(viewer, R.string.picture_next);
		assertEquals("2/2  b.png", ViewImageTest.title(viewer));
		ViewImageTest.press(viewer, R.string.picture_next);
		assertEquals(viewer.getString(R.string.picture_last), ShadowToast.getTextOfLatestToast());
		ViewImageTest.press(viewer, R.string.picture_previous);
		assertEquals("1/2  a.png", ViewImageTest.title(viewer));
	}

	private static Intent waitForStart(CompressFileActivity activity) throws Exception {
		Intent started = null;
		// Up to 100 rounds of 20 ms sleep, then idle(), which runs only tasks already due and does
		// not move the looper clock on.
		for (int i = 0; i < 100 && started == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(started);
		return started;
	}
}
