/*
 * Builds minimal CHM files on disk and drives the contents screen and the text reader over them
 * with Robolectric. writeChm lays out a fixed header, one ITSP block, a single directory chunk
 * that lists every file, and then the file bodies one after another; the small helpers encode its
 * integers. The tests cover contents read from a .hhc sitemap, contents made from the HTML pages
 * when there is no sitemap, returning a choice to the reader versus starting the reader, and a
 * truncated file.
 */
package com.baidu.shucheng91.bookread.chm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.baidu.shucheng91.bookread.ndb.NdbTextBookTest;
import com.baidu.shucheng91.bookread.text.textpanel.ReadInfoPainter;
import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivityTest;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** A CHM book (ITSF/ITSP directory, pages in the uncompressed section, built by the test). */
@RunWith(RobolectricTestRunner.class)
public class ChmBookTest {
	/**
	 * The size of the single directory chunk; the header offsets below are derived from it.
	 */
	private static final int CHUNK = 512;

	/** Writes a CHM holding the named files (name, text, ...) in section 0. */
	static File writeChm(String fileName, String... nameAndText) throws Exception {
		// The bodies of all files, joined in argument order; each listing entry records where its
		// body starts in here and how long it is.
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] chunk = new byte[CHUNK];
		System.arraycopy("PMGL".getBytes(StandardCharsets.US_ASCII), 0, chunk, 0, 4);
		ByteArrayOutputStream listing = new ByteArrayOutputStream();
		for (int i = 0; i < nameAndText.length; i += 2) {
			byte[] name = nameAndText[i].getBytes(StandardCharsets.UTF_8);
			// Bodies are written as ISO-8859-1, one byte per character, and the extracted page is
			// read back with the same charset.
			byte[] data = nameAndText[i + 1].getBytes(StandardCharsets.ISO_8859_1);
			encInt(listing, name.length);
			listing.write(name);
			// Each entry holds the name length, the name, section 0, the offset into the content
			// and the body length. For "/#SYSTEM" with body "x", written first, that is 8, the
			// name, 0, 0 and 1.
			encInt(listing, 0);
			encInt(listing, content.size());
			encInt(listing, data.length);
			content.write(data);
		}
		// The listing must fit into the 512-byte chunk after offset 0x14, or arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(listing.toByteArray(), 0, chunk, 0x14, listing.size());
		// The file layout is a 0x60-byte header, a 0x54-byte ITSP block, the 512-byte chunk and
		// then the content. So the directory is 84 + 512 = 596 bytes long and the content starts
		// at 96 + 84 + 512 = 692.
		byte[] head = new byte[0x60];
		byte[] itsp = new byte[0x54];
		put(head, 0, "ITSF".getBytes(StandardCharsets.US_ASCII));
		intLE(head, 4, 3);
		intLE(head, 8, 0x60);
		intLE(head, 0x48, 0x60); // directory offset
		intLE(head, 0x50, 0x54 + CHUNK); // directory length
		intLE(head, 0x58, 0x60 + 0x54 + CHUNK); // content offset
		put(itsp, 0, "ITSP".getBytes(StandardCharsets.US_ASCII));
		intLE(itsp, 4, 1);
		intLE(itsp, 8, 0x54);
		intLE(itsp, 0x10, CHUNK);
		intLE(itsp, 0x2C, 1);
		File file = new File(FileResolver.getLibraryPath(), fileName);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(head);
			out.write(itsp);
			out.write(chunk);
			out.write(content.toByteArray());
		}
		return file;
	}

	/**
	 * Writes big-endian groups of 7 bits, with the high bit set on every group but the last.
	 * Example: 300 skips down to shift 7, writes 0x80 | 2 = 0x82, then writes 300 & 0x7F = 0x2C.
	 * Values under 128, including 0, take one byte.
	 */
	private static void encInt(ByteArrayOutputStream out, int value) {
		int shift = 28;
		while (shift > 0 && (value >>> shift) == 0) {
			shift -= 7;
		}
		for (; shift > 0; shift -= 7) {
			out.write(0x80 | ((value >>> shift) & 0x7F));
		}
		out.write(value & 0x7F);
	}

	private static void put(byte[] to, int at, byte[] bytes) {
		System.arraycopy(bytes, 0, to, at, bytes.length);
	}

	/**
	 * Little-endian, low byte first: 596 (0x254) is written as 0x54, 0x02, 0, 0.
	 */
	private static void intLE(byte[] to, int at, int value) {
		for (int i = 0; i < 4; i++) {
			to[at + i] = (byte) (value >>> (8 * i));
		}
	}

	/**
	 * One sitemap item: its Name param becomes the title in the list, and its Local param names
	 * the page it opens.
	 */
	private static String entry(String title, String page) {
		return "<LI><OBJECT type=\"text/sitemap\"><param name=\"Name\" value=\"" + title
				+ "\"><param name=\"Local\" value=\"" + page + "\"></OBJECT>\n";
	}

	private static String title(ListView list, int position) {
		return ((CHMIndex) list.getAdapter().getItem(position)).getTitle();
	}

	@Test
	public void listsTheContentsAndOpensTheChosenPage() throws Exception {
		File chm = writeChm("guide.chm", "/#SYSTEM", "x",
				"/toc.hhc", "<HTML><BODY><UL>" + entry("Chapter One", "a.htm") + entry("Chapter Two", "b.htm") + "</UL></BODY></HTML>",
				"/a.htm", "<html><body><p>The first page.</p></body></html>",
				"/b.htm", "<html><body><p>Rain over the second page.</p></body></html>");
		// With isFromExternal set, picking a chapter starts the reader and finishes the list
		// instead of returning a result.
		CHMIndex2Activity activity = Robolectric.buildActivity(CHMIndex2Activity.class, new Intent()
				.putExtra("absolutePath", chm.getAbsolutePath()).putExtra("isFromExternal", true)).setup().get();
		ListView list = FileBrowserTest.waitForList(activity);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Chapter One", title(list, 0));
		assertEquals("Chapter Two", title(list, 1));

		list.performItemClick(null, 1, 1);
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(1, reader.getIntExtra("chapterIndex", -1));
		assertTrue(activity.isFinishing());

		// The reader extracts the chosen page of the book and lays it out.
		TextViewerActivityTest.open(reader);
		// The page is extracted under temp, into a folder named after the book's base name and the
		// hex hash of its absolute path: chm_guide_ followed by that hash.
		File page = new File(FileResolver.resolvePath("/temp/chm_guide_" + Integer.toHexString(chm.getAbsolutePath().hashCode())), "b.htm");
		assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.ISO_8859_1).contains("Rain over the second page."));
	}

	@Test
	public void readersContentsButtonOpensTheIndexAndThePickedTopicIsReadAsText() throws Exception {
		// With the choreographer paused and a 16 ms frame delay, frames come only as the looper
		// clock advances.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		File chm = writeChm("help.chm", "/#SYSTEM", "x",
				"/toc.hhc", "<HTML><BODY><UL>" + entry("Welcome", "a.htm") + entry("Usage", "b.htm") + "</UL></BODY></HTML>",
				"/a.htm", "<html><head><title>a</title></head><body><h1>Welcome</h1><p>Hello.</p></body></html>",
				"/b.htm", "<html><body><p>Press <b>Start</b> &amp; go.</p></body></html>");
		TextViewerActivity reader = TextViewerActivityTest.open(FileBrowserTest.clickRow(chm));
		assertEquals("Welcome", NdbTextBookTest.page(reader).trim());
		Intent index = TextViewerActivityTest.pressContents(reader);
		assertEquals(CHMIndex2Activity.class.getName(), index.getComponent().getClassName());
		CHMIndex2Activity contents = Robolectric.buildActivity(CHMIndex2Activity.class, index).setup().get();
		FileBrowserTest.waitForList(contents).performItemClick(null, 1, 1);
		// Feeds the contents screen's result back into the reader as the answer to the request it
		// started; the reader then starts a new reader for the topic.
		shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivity(), shadowOf(contents).getResultCode(),
				shadowOf(contents).getResultIntent());
		TextViewerActivity topic = TextViewerActivityTest.open(shadowOf(reader).getNextStartedActivity());
		// The topic's text without its tags, headed by its title in the index.
		assertEquals("Press Start & go.", NdbTextBookTest.page(topic).trim());
		assertEquals("Usage", ReadInfoPainter.getInstance().getText());
	}

	@Test
	public void listsPagesWithoutContentsReturnsTheChoiceAndSurvivesABrokenFile() throws Exception {
		// No .hhc: the HTML pages themselves are the contents; system files and styles are left out.
		File plain = writeChm("plain.chm", "/#SYSTEM", "x", "/$OBJINST", "y", "/style.css", "p{}",
				"/one.htm", "<p>one</p>", "/two.html", "<p>two</p>");
		// Without isFromExternal, the pick is returned as the activity result.
		ActivityController<CHMIndex2Activity> fromReader = Robolectric.buildActivity(CHMIndex2Activity.class,
				new Intent().putExtra("absolutePath", plain.getAbsolutePath())).setup();
		ListView list = FileBrowserTest.waitForList(fromReader.get());
		assertEquals(2, list.getAdapter().getCount());
		// Without a sitemap, the titles are the page file names, in the order they were written.
		assertEquals("one.htm", title(list, 0));
		assertEquals("two.html", title(list, 1));
		// Opened from the reader, the choice goes back as the result.
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(fromReader.get()).getResultCode());
		assertEquals(1, shadowOf(fromReader.get()).getResultIntent().getIntExtra("chapterIndex", -1));

		File broken = new File(FileResolver.getLibraryPath(), "broken.chm");
		// Only the magic text and nothing after it, so every directory offset points past the end
		// of the file.
		Files.write(broken.toPath(), "ITSF but nothing more".getBytes(StandardCharsets.US_ASCII));
		CHMIndex2Activity activity = Robolectric.buildActivity(CHMIndex2Activity.class,
				new Intent().putExtra("absolutePath", broken.getAbsolutePath()).putExtra("isFromExternal", true)).setup().get();
		// It opens with nothing to list instead of failing.
		assertEquals(0, FileBrowserTest.waitForList(activity).getAdapter().getCount());
	}
}
