/*
 * Builds a minimal UMD text book with writeUmd and drives UMDContents through it. The tests cover
 * the chapter list, the reader intent started for a picked chapter, reopening from FileBrowser at
 * the chapter where reading stopped, the reader's contents button, and closing on an unreadable
 * file. writeUmd lays out '#' chunks and '$' data blocks through chunk and block, in a fixed
 * order. Activities are chained by reading each started intent from the shadow and building the
 * next activity from it. leave is a helper shared with other tests that reads a book and backs out
 * of it.
 */
package com.baidu.shucheng91.bookread.umd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.baidu.shucheng91.bookread.ndb.NdbTextBookTest;
import com.baidu.shucheng91.browser.adapter.NameItem;
import com.baidu.shucheng91.browser.filebrowser.FileBrowser;
import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.baidu.shucheng91.browser.filebrowser.FileOpener;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivityTest;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;

/** A UMD text book's chapter list, and reading from a chapter picked there. */
@RunWith(RobolectricTestRunner.class)
public class UMDContentsTest {

	@Test
	public void listsChaptersAndOpensThePickedOne() throws Exception {
		File umd = new File(FileResolver.getLibraryPath(), "tiny.umd");
		writeUmd(umd);
		UMDContents contents = Robolectric.buildActivity(UMDContents.class,
				new Intent().putExtra("absolutePath", umd.getAbsolutePath())).setup().get();
		ListView list = FileBrowserTest.waitForList(contents);
		// The two chapter titles written by writeUmd give two rows.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Second", ((NameItem) list.getAdapter().getItem(1)).getName());

		// Row 1 is "Second", whose text is "Two".
		list.performItemClick(null, 1, 1);
		Intent reader = shadowOf(contents).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(umd.getAbsolutePath(), reader.getStringExtra("absolutePath"));
		// Byte offset of "Two" in the unpacked UTF-8 text: BOM (3) + "One\n" (4).
		assertEquals(7L, reader.getLongExtra("location", -1));
	}

	@Test
	public void fileBrowserReopensWhereReadingStopped() throws Exception {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// Block counts are registered for the storage root, so StatFs queries on it during reading
		// return nonzero figures.
		ShadowStatFs.registerStats(FileResolver.getStorageRoot(), 100000, 100000, 100000);
		File umd = new File(FileResolver.getLibraryPath(), "resume.umd");
		writeUmd(umd);
		UMDContents contents = Robolectric.buildActivity(UMDContents.class,
				new Intent().putExtra("absolutePath", umd.getAbsolutePath())).setup().get();
		FileBrowserTest.waitForList(contents).performItemClick(null, 1, 1);
		// Reading "Two" and leaving by back sets up the reopen below.
		leave(shadowOf(contents).getNextStartedActivity(), "Two");

		FileBrowser browser = Robolectric.buildActivity(FileBrowser.class,
				new Intent().putExtra("Path", umd.getParent())).setup().get();
		// Opening the .umd from the browser starts UMDContents, not the reader directly.
		FileOpener.create(browser).openFile(umd);
		Intent started = shadowOf(browser).getNextStartedActivity();
		assertEquals(UMDContents.class.getName(), started.getComponent().getClassName());
		contents = Robolectric.buildActivity(UMDContents.class, started).setup().get();
		// Built from the browser's intent, UMDContents is expected to start the reader at once, on
		// the chapter last read.
		TextViewerActivity reader = TextViewerActivityTest.open(shadowOf(contents).getNextStartedActivity());
		assertTrue(NdbTextBookTest.page(reader), NdbTextBookTest.page(reader).startsWith("Two"));
	}

	@Test
	public void readersContentsButtonOpensTheChapterListAndThePickedChapterIsRead() throws Exception {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		File umd = new File(FileResolver.getLibraryPath(), "contents.umd");
		writeUmd(umd);
		Intent fromBrowser = FileBrowserTest.clickRow(umd);
		UMDContents opener = Robolectric.buildActivity(UMDContents.class, fromBrowser).setup().get();
		// The first open from the browser goes straight to the reader at the start of the book.
		TextViewerActivity reader = TextViewerActivityTest.open(shadowOf(opener).getNextStartedActivity());
		assertTrue(NdbTextBookTest.page(reader), NdbTextBookTest.page(reader).startsWith("One"));
		Intent list = TextViewerActivityTest.pressContents(reader);
		assertEquals(UMDContents.class.getName(), list.getComponent().getClassName());
		UMDContents contents = Robolectric.buildActivity(UMDContents.class, list).setup().get();
		// The list stays open on the reader's chapter; the chapter picked is read in a new reader.
		assertFalse(contents.isFinishing());
		FileBrowserTest.waitForList(contents).performItemClick(null, 1, 1);
		// Picking a chapter finishes the reader that asked for the list and starts a new one.
		assertTrue(reader.isFinishing());
		TextViewerActivity second = TextViewerActivityTest.open(shadowOf(contents).getNextStartedActivity());
		assertTrue(NdbTextBookTest.page(second), NdbTextBookTest.page(second).startsWith("Two"));
	}

	@Test
	public void unreadableUmdFromTheFileBrowserClosesItsScreen() throws Exception {
		File umd = FileBrowserTest.write(new File(FileResolver.getLibraryPath(), "broken.umd"), "not a umd");
		UMDContents contents = Robolectric.buildActivity(UMDContents.class, FileBrowserTest.clickRow(umd)).setup().get();
		// 200 ms lets the failed parse finish before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(contents.isFinishing());
	}

	/** Reads the book the intent opens (its page starts with start) and leaves by the back key. */
	public static void leave(Intent reader, String start) throws Exception {
		ActivityController<TextViewerActivity> c = Robolectric.buildActivity(TextViewerActivity.class, reader).setup();
		NdbTextBookTest.waitForPage(c.get());
		assertTrue(NdbTextBookTest.page(c.get()), NdbTextBookTest.page(c.get()).startsWith(start));
		// Back is sent straight to onKeyDown, and pause().stop() then drives the rest of the
		// leaving lifecycle. Whatever the reader does on pause or stop has therefore run before
		// the caller goes on.
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(c.get().isFinishing());
		c.pause().stop();
	}

	/** A text UMD: type, title, a zlib-packed "One<para>Two" block, chapter offsets and titles. */
	static void writeUmd(File file) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The four leading bytes are written exactly as given.
		out.write(new byte[] {(byte) 0x89, (byte) 0x9B, (byte) 0x9A, (byte) 0xDE});
		chunk(out, 0x01, new byte[] {1});
		// The title is UTF-16LE, so "Tiny" is 8 bytes.
		chunk(out, 0x02, "Tiny".getBytes("UTF-16LE"));
		Deflater deflater = new Deflater();
		// U+2029 is the paragraph separator between the two chapters, which the reader turns into
		// the newline counted in the expected location.
		deflater.setInput("One\u2029Two".getBytes("UTF-16LE"));
		deflater.finish();
		// A 256-byte buffer is ample for this short input. deflate returns the packed length n,
		// and only those bytes are written.
		byte[] packed = new byte[256];
		int n = deflater.deflate(packed);
		block(out, java.util.Arrays.copyOf(packed, n));
		chunk(out, 0x83, new byte[0]);
		// The chapter offsets are two little-endian 32-bit values, 0 and 8. In UTF-16LE, "One"
		// takes 6 bytes and the separator 2 more, so "Two" starts at byte 8.
		block(out, new byte[] {0, 0, 0, 0, 8, 0, 0, 0});
		chunk(out, 0x84, new byte[0]);
		ByteArrayOutputStream titles = new ByteArrayOutputStream();
		for (String t : new String[] {"First", "Second"}) {
			byte[] b = t.getBytes("UTF-16LE");
			// Each title is preceded by its byte length as a single byte: "First" is 10 and
			// "Second" is 12.
			titles.write(b.length);
			titles.write(b);
		}
		block(out, titles.toByteArray());
		chunk(out, 0x0C, new byte[0]);
		try (FileOutputStream f = new FileOutputStream(file)) {
			f.write(out.toByteArray());
		}
	}

	private static void chunk(ByteArrayOutputStream out, int id, byte[] data) throws Exception {
		// A chunk is '#', the id as two little-endian bytes, a zero byte, and a one-byte length
		// counting this 5-byte header. The title chunk, for example, is 8 + 5 = 13. Lengths above
		// 255 wrap in the cast.
		out.write(new byte[] {'#', (byte) id, (byte) (id >> 8), 0, (byte) (data.length + 5)});
		out.write(data);
	}

	private static void block(ByteArrayOutputStream out, byte[] data) throws Exception {
		// A block is '$', four fixed bytes, and a little-endian length counting its own 9-byte
		// header. The offsets block, for example, is 8 + 9 = 17. Only the low two bytes of the
		// length are filled, with the top two written as zero.
		int len = data.length + 9;
		out.write(new byte[] {'$', 1, 0, 0, 0, (byte) len, (byte) (len >> 8), 0, 0});
		out.write(data);
	}
}
