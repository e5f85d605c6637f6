/*
 * Checks that NDB text books in the library are not read. A file that is not a zip closes
 * NdbType1Activity with a toast naming its path. A well-formed type-1 book is refused by that
 * chapter screen and shows no chapter text when TextViewerActivity opens it directly. writeBook
 * builds the book from ONE and TWO with a catalog of character offsets; page, waitForPage and find
 * walk a reader's view tree to its TextDraw and are shared with other reader tests. frames pauses
 * the choreographer before each test, so frames only advance while a test idles the main looper.
 */
package com.baidu.shucheng91.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;

import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivityTest;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** A local NDB text book is refused at the genuine-copy check, which this build can pass for no copy. */
@RunWith(RobolectricTestRunner.class)
public class NdbTextBookTest {

	// Catalog offsets count characters; the reader counts UTF-8 bytes (three for each of these).
	static final String ONE = "第一章 故事从这里开始。\n";
	static final String TWO = "第二章 这是第二部分。\n";

	@Before
	public void frames() {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
	}

	@Test
	public void refusesBrokenFileAndEveryLocalCopy() throws Exception {
		// An unreadable file: the chapter screen closes with a message naming it.
		File broken = FileBrowserTest.write(new File(FileResolver.getLibraryPath(), "broken.ndb"), "not a zip");
		NdbType1Activity screen = Robolectric.buildActivity(NdbType1Activity.class,
				new Intent().putExtra("ndbtype1filepath", broken.getAbsolutePath())).setup().get();
		assertTrue(screen.isFinishing());
		assertEquals(screen.getString(R.string.can_not_open_ndb) + "\n" + broken.getAbsolutePath(),
				ShadowToast.getTextOfLatestToast());

		// A readable book: the chapter screen, opened as the dispatcher opens it, refuses it at the
		// genuine-copy check, and the reader opened straight from the reading history (as
		// FavoriteOpener does) shows none of its text.
		File book = writeBook("book.ndb");
		screen = Robolectric.buildActivity(NdbType1Activity.class, new Intent()
				.putExtra("ndbtype1filepath", book.getAbsolutePath()).putExtra("from", "FileBrowser")).setup().get();
		// No next started activity means the chapter screen did not pass the book on to a reader.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(screen.getString(R.string.ndb_not_authorized), ShadowToast.getTextOfLatestToast());
		TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, new Intent()
				.putExtra("absolutePath", book.getAbsolutePath()).putExtra("from", "chapterlist")).setup().get();
		TextViewerActivityTest.idle(1000);
		// A refusing reader may have no TextDraw at all, so the page text is read only when one
		// exists; a null text then passes the check below.
		String shown = find(reader.getWindow().getDecorView()) == null ? null : page(reader);
		// String.valueOf puts the shown text, or "null", into the failure message.
		assertFalse(String.valueOf(shown), shown != null && shown.contains("章"));
		// The reader must also not have extracted the book's text into a temp file.
		assertFalse(new File(FileResolver.resolvePath("temp/book.txt")).exists());
	}

	/** The text on the reader's page. */
	public static String page(android.app.Activity a) {
		// Throws a NullPointerException when the window holds no TextDraw, so callers wait with
		// waitForPage or test find first.
		return find(a.getWindow().getDecorView()).getHorizontalText();
	}

	/** Waits until the reader has laid out its page. */
	public static void waitForPage(android.app.Activity a) throws Exception {
		// find runs twice so that its null check guards the isTextReady call.
		TextViewerActivityTest.waitFor(() -> find(a.getWindow().getDecorView()) != null
				&& find(a.getWindow().getDecorView()).isTextReady());
	}

	/**
	 * Depth-first search that returns the first TextDraw in child order, or null; the loop
	 * condition stops at non-group views, so leaves return null without a cast.
	 */
	private static TextDraw find(View v) {
		if (v instanceof TextDraw) {
			return (TextDraw) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextDraw t = find(((ViewGroup) v).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	static File writeBook(String name) throws Exception {
		File file = new File(FileResolver.getLibraryPath(), name);
		// The second catalog offset is ONE.length(), the first chapter's character count, so it
		// marks where TWO begins in text.txt.
		FileBrowserTest.writeZip(file, "ndb.info", "format=NDB1\ntype=1\ntitle=Novel\n",
				"text.txt", ONE + TWO, "catalog.txt", "0\tOne\n" + ONE.length() + "\tTwo\n");
		return file;
	}
}
