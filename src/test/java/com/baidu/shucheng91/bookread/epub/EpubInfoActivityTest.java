/*
 * Writes small epub books as zip archives and checks three views of them: the parser's chapter
 * list, the chapter list screen with its expandable nested rows and its result, and the reader
 * reaching chapters through the contents button and the end-of-chapter bar. Helpers from the file
 * browser and reader tests build the zips, open the reader from a browser row and wait for lists.
 * The chapter titles come from the NCX navLabels, which differ from the chapters' own title
 * elements, so the assertions show which of the two is used.
 */
package com.baidu.shucheng91.bookread.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.bookread.ndb.NdbTextBookTest;
import com.baidu.shucheng91.bookread.text.textpanel.ReadInfoPainter;
import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivityTest;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** An epub's chapter list, and picking a chapter from it, also from the reader's contents button. */
@RunWith(RobolectricTestRunner.class)
public class EpubInfoActivityTest {

	/** A two-chapter epub 3 book with an NCX table of contents. */
	public static void writeEpub(File file) throws Exception {
		// The zip holds a container that points at OEBPS/book.opf, an OPF whose spine orders c1
		// then c2 and names the NCX, the NCX with the labels First and Second, and the two
		// chapters.
		FileBrowserTest.writeZip(file,
				"mimetype", "application/epub+zip",
				"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
						+ "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
						+ "<rootfile full-path=\"OEBPS/book.opf\" media-type=\"application/oebps-package+xml\"/>"
						+ "</rootfiles></container>",
				"OEBPS/book.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
						+ "version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
						+ "<dc:title>Tiny Book</dc:title><dc:creator>T5</dc:creator></metadata><manifest>"
						+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
						+ "<item id=\"c1\" href=\"c1.html\" media-type=\"application/xhtml+xml\"/>"
						+ "<item id=\"c2\" href=\"c2.html\" media-type=\"application/xhtml+xml\"/>"
						+ "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>",
				"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
						+ "version=\"2005-1\"><navMap>"
						+ "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>First</text></navLabel><content src=\"c1.html\"/></navPoint>"
						+ "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Second</text></navLabel><content src=\"c2.html\"/></navPoint>"
						+ "</navMap></ncx>",
				"OEBPS/c1.html", xhtml("c1", "<p>one</p>"),
				"OEBPS/c2.html", xhtml("c2", "<p>Rain &amp; snow</p><p>two</p>"));
	}

	/**
	 * Each chapter's title element is its file id ("c1" or "c2"), not the NCX label, and it
	 * carries a style block; the page-text assertions show that neither one is read as body text.
	 */
	private static String xhtml(String title, String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
				+ title + "</title><style>p{margin:0}</style></head><body>" + body + "</body></html>";
	}

	@Test
	public void listsChaptersAndReturnsThePickedOne() throws Exception {
		File epub = new File(FileResolver.getLibraryPath(), "tiny.epub");
		writeEpub(epub);
		EpubParser parser = EpubParser.open(epub.getAbsolutePath());
		assertEquals(2, parser.getChapterCount());
		assertEquals("First", parser.getChapter(0).getTitle());
		// Only the file name is compared, so the assertion holds whether or not the href keeps the
		// OEBPS/ folder.
		assertEquals("c2.html", new File(parser.getChapter(1).getHref()).getName());

		EpubInfoActivity info = Robolectric.buildActivity(EpubInfoActivity.class,
				new Intent().putExtra("absolutePath", epub.getAbsolutePath())).setup().get();
		ListView list = chapterList(info);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(info).getResultCode());
		assertEquals(1, shadowOf(info).getResultIntent().getIntExtra("chapterIndex", -1));
	}

	@Test
	public void closingAChapterWithOpenSubchaptersLeavesTheRest() throws Exception {
		File epub = new File(FileResolver.getLibraryPath(), "nested.epub");
		String point = "<navPoint><navLabel><text>%s</text></navLabel><content src=\"c1.html\"/>";
		// The navPoint template leaves its element open, so the nesting is: A holds A1, A1 holds
		// A1a, A1a holds X and Y, and B is a second top-level point. This book has no
		// container.xml and an empty spine.
		FileBrowserTest.writeZip(epub,
				"book.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
						+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest>"
						+ "<spine toc=\"ncx\"/></package>",
				"toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
						+ String.format(point, "A") + String.format(point, "A1") + String.format(point, "A1a")
						+ String.format(point, "X") + "</navPoint>" + String.format(point, "Y") + "</navPoint>"
						+ "</navPoint></navPoint></navPoint>" + String.format(point, "B") + "</navPoint></navMap></ncx>");
		EpubInfoActivity info = Robolectric.buildActivity(EpubInfoActivity.class,
				new Intent().putExtra("absolutePath", epub.getAbsolutePath())).setup().get();
		ListView list = chapterList(info);
		// Expansion trace: opening A gives the rows A, A1, B; opening A1 gives A, A1, A1a, B;
		// closing A leaves A, B, hiding A1's open subtree along with it.
		list.performItemClick(null, 0, 0); // A opens
		list.performItemClick(null, 1, 1); // A1 opens
		list.performItemClick(null, 0, 0); // A closes
		// Lets the list lay itself out again before its visible rows are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("[A, B]", rows(list).toString());
	}

	/** The epub opened from its file browser row in the reader. */
	private static TextViewerActivity readEpub(String name) throws Exception {
		// With the choreographer paused and a 16 ms frame delay, the reader's frames advance only
		// with the looper clock.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		File epub = new File(FileResolver.getLibraryPath(), name);
		writeEpub(epub);
		return TextViewerActivityTest.open(FileBrowserTest.clickRow(epub));
	}

	@Test
	public void readersContentsButtonOpensTheListAndThePickedChapterIsReadAsText() throws Exception {
		TextViewerActivity reader = readEpub("read.epub");
		// The first page holds only chapter one's paragraph; neither the title c1 nor the style
		// rule appears.
		assertEquals("one", NdbTextBookTest.page(reader));
		Intent contents = TextViewerActivityTest.pressContents(reader);
		assertEquals(EpubInfoActivity.class.getName(), contents.getComponent().getClassName());
		EpubInfoActivity info = Robolectric.buildActivity(EpubInfoActivity.class, contents).setup().get();
		chapterList(info).performItemClick(null, 1, 1);
		// Hands the list screen's result back to the reader, which then starts a new reader on the
		// chosen chapter.
		shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivity(), shadowOf(info).getResultCode(),
				shadowOf(info).getResultIntent());
		TextViewerActivity second = TextViewerActivityTest.open(shadowOf(reader).getNextStartedActivity());
		// The chapter's text without its tags, headed by the chapter's title.
		assertEquals("Rain & snow", NdbTextBookTest.page(second).trim());
		// The header shows the NCX label, not the chapter's title element c2.
		assertEquals("Second", ReadInfoPainter.getInstance().getText());
	}

	@Test
	public void endBarOfAChapterNamesTheNextChapterByItsTitle() throws Exception {
		TextViewerActivity reader = readEpub("end.epub");
		// One volume-down press from the first page of chapter one reaches its end, and the jump
		// bar is shown after the 2000 ms idle.
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		TextViewerActivityTest.idle(2000);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.jump_bar).getVisibility());
		assertEquals("Second", ((TextView) reader.findViewById(R.id.jumpgoal_end)).getText().toString());
	}

	/**
	 * Reads only the rows the list has laid out as children, so rows that are scrolled away would
	 * be missing.
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.chaptername)).getText().toString());
		}
		return rows;
	}

	private static ListView chapterList(EpubInfoActivity info) throws Exception {
		// Polls up to 100 times until the adapter field is set and a ListView is in the window.
		// Each try sleeps 20 ms of real time, so work off the main thread can progress, and then
		// runs 200 ms of looper time. A list that never appears fails at assertNotNull.
		for (int i = 0; i < 100 && (info.adapter == null || FileBrowserTest.findList(info.getWindow().getDecorView()) == null); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		ListView list = FileBrowserTest.findList(info.getWindow().getDecorView());
		assertNotNull(list);
		return list;
	}
}
