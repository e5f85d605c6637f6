package com.baidu.shucheng91.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.shucheng91.bookread.text.textpanel.TextDraw;

import com.baidu.shucheng91.browser.adapter.NameItem;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** A local NDB text book: opened from the file browser, and a chapter picked in its chapter list. */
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
	public void fileBrowserOpensTextBookInReader() throws Exception {
		File book = writeBook("novel.ndb", "");
		Intent list = dispatch(book, "FileBrowser");
		NdbType1Activity chapters = Robolectric.buildActivity(NdbType1Activity.class, list).setup().get();
		Intent reader = shadowOf(chapters).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(book.getAbsolutePath(), reader.getStringExtra("absolutePath"));
		assertTrue(chapters.isFinishing());
		TextViewerActivity a = TextViewerActivityTest.open(reader);
		assertTrue(page(a), page(a).startsWith("第一章"));
	}

	@Test
	public void chapterListOpensPickedChapter() throws Exception {
		File book = writeBook("listed.ndb", "");
		NdbType1Activity chapters = Robolectric.buildActivity(NdbType1Activity.class, dispatch(book, null)).setup().get();
		ListView list = null;
		for (int i = 0; i < 50 && list == null; i++) {
			TextViewerActivityTest.idle(100);
			list = FileBrowserTest.findList(chapters.getWindow().getDecorView());
		}
		assertNotNull(list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Two", ((NameItem) list.getAdapter().getItem(1)).getName());
		list.performItemClick(null, 1, 1);
		Intent reader = shadowOf(chapters).getNextStartedActivity();
		assertEquals((long) ONE.getBytes("UTF-8").length, reader.getLongExtra("location", -1));
		// Reading it and going back keeps the place: the file browser's way in resumes there.
		ActivityController<TextViewerActivity> c = Robolectric.buildActivity(TextViewerActivity.class, reader).setup();
		waitForPage(c.get());
		assertTrue(page(c.get()), page(c.get()).startsWith("第二章"));
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(c.get().isFinishing());
		c.pause().stop();
		NdbType1Activity again = Robolectric.buildActivity(NdbType1Activity.class, dispatch(book, "FileBrowser")).setup().get();
		reader = shadowOf(again).getNextStartedActivity();
		assertEquals((long) ONE.getBytes("UTF-8").length, reader.getLongExtra("location", -1) + reader.getIntExtra("sectOffset", 0));
		assertTrue(page(TextViewerActivityTest.open(reader)).startsWith("第二章"));
	}

	@Test
	public void refusesBrokenFileAndUnlicensedCopy() throws Exception {
		// An unreadable file: the chapter screen closes with a message naming it.
		File broken = FileBrowserTest.write(new File(FileResolver.getLibraryPath(), "broken.ndb"), "not a zip");
		NdbType1Activity screen = Robolectric.buildActivity(NdbType1Activity.class,
				new Intent().putExtra("ndbtype1filepath", broken.getAbsolutePath())).setup().get();
		assertTrue(screen.isFinishing());
		assertEquals(screen.getString(R.string.can_not_open_ndb) + "\n" + broken.getAbsolutePath(),
				ShadowToast.getTextOfLatestToast());

		// A protected copy licensed to another device: the chapter screen refuses it, and the reader
		// opened straight from the reading history (as FavoriteOpener does) shows none of its text.
		File locked = writeBook("locked.ndb", "protected=1\nlicensee=someone\ncheck=00\n");
		screen = Robolectric.buildActivity(NdbType1Activity.class, new Intent()
				.putExtra("ndbtype1filepath", locked.getAbsolutePath()).putExtra("from", "FileBrowser")).setup().get();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(screen.getString(R.string.ndb_not_authorized), ShadowToast.getTextOfLatestToast());
		TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, new Intent()
				.putExtra("absolutePath", locked.getAbsolutePath()).putExtra("from", "chapterlist")).setup().get();
		TextViewerActivityTest.idle(1000);
		String shown = find(reader.getWindow().getDecorView()) == null ? null : page(reader);
		assertFalse(String.valueOf(shown), shown != null && shown.contains("章"));
		assertFalse(new File(FileResolver.resolvePath("temp/locked.txt")).exists());
	}

	/** The text on the reader's page. */
	public static String page(android.app.Activity a) {
		return find(a.getWindow().getDecorView()).getHorizontalText();
	}

	/** Waits until the reader has laid out its page. */
	public static void waitForPage(android.app.Activity a) throws Exception {
		TextViewerActivityTest.waitFor(() -> find(a.getWindow().getDecorView()) != null
				&& find(a.getWindow().getDecorView()).isTextReady());
	}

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

	/** The intent MagazineDispatchActivity sends on for a VIEW of the file (from the browser or not). */
	private static Intent dispatch(File book, String from) {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "nd.android.file/ndb");
		if (from != null) {
			view.putExtra("from", from);
		}
		MagazineDispatchActivity d = Robolectric.buildActivity(MagazineDispatchActivity.class, view).setup().get();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(NdbType1Activity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	static File writeBook(String name, String licence) throws Exception {
		File file = new File(FileResolver.getLibraryPath(), name);
		FileBrowserTest.writeZip(file, "ndb.info", "format=NDB1\ntype=1\ntitle=Novel\n" + licence,
				"text.txt", ONE + TWO, "catalog.txt", "0\tOne\n" + ONE.length() + "\tTwo\n");
		return file;
	}
}
