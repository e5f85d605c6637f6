/*
 * Drives the book-cache chapter list the way a user reaches it. The reader is opened on chapter 1
 * through BookCacheHelper, its menu's contents button starts BdlContentActivity, and that screen
 * fills its adapter from the StubServer started for each test. setUp points UrlBuilder at that
 * server and tearDown clears it, so every fetch in between reads files under stubs/server/data.
 * The tests then tap a chapter, stop the server before a tap, or run the whole-book download, and
 * check the started reader intent, the toast, or the chapter files written under ChapterCache
 * paths.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.fenlatra.lite.storage.Chapter;
import com.fenlatra.lite.url.UrlBuilder;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivityTest;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The book-cache chapter list the reader's contents opens (openBdlChapter): listed from the server, one opened. */
@RunWith(RobolectricTestRunner.class)
public class BdlContentActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(new File("stubs/server/data")).start(0);
		// Set after start, because getApiUrl is read from the running server.
		UrlBuilder.setBaseUrl(server.getApiUrl());
		// Registers free space for the external storage directory, so code that reads StatFs on
		// that path sees room to write chapter files.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// With the choreographer paused, frame callbacks are posted 16 ms ahead instead of running
		// at once, so they run only as the looper clock advances.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
	}

	@After
	public void tearDown() {
		server.stop();
		// Clearing the base URL keeps later tests from building URLs on a server that is already
		// stopped.
		UrlBuilder.setBaseUrl(null);
	}

	/** Chapter 1 of a book opened as the book page does, then the reader's contents. */
	private BdlContentActivity openContents(String name, String bookId, int chapters) throws Exception {
		// A bare Activity plays the book page, so the reader's start intent can be read back from
		// its shadow.
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		BookCacheHelper.openChapter(page, name, bookId, "1", 0);
		// The reader is started only after openChapter's own work finishes, so the test waits for
		// the intent to appear.
		TextViewerActivityTest.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		TextViewerActivity viewer = TextViewerActivityTest.open(shadowOf(page).getNextStartedActivity());
		// The menu appears in a window of its own, not in the activity's view tree, which is why
		// the loop below searches the window manager's views.
		viewer.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		TextViewerActivityTest.idle(1000);
		View catalog = null; // the menu's contents button
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(viewer.getWindowManager())).getViews()) {
			// Keeps the first catalog button found across all windows.
			catalog = catalog != null ? catalog : window.findViewById(R.id.catalog);
		}
		// performClick returns true only when a click listener ran, so this also checks that the
		// button is wired.
		assertTrue("no contents button", catalog != null && catalog.performClick());
		TextViewerActivityTest.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
		Intent contents = shadowOf(viewer).getNextStartedActivity();
		assertEquals(BdlContentActivity.class.getName(), contents.getComponent().getClassName());
		assertTrue("the reader gives way to the list", viewer.isFinishing());
		BdlContentActivity list = Robolectric.buildActivity(BdlContentActivity.class, contents).setup().get();
		// Waits first for the adapter to hold the expected count and then for the ListView to
		// exist, so both the data and the list on screen are checked.
		TextViewerActivityTest.waitFor(() -> list.chapterAdapter != null && list.chapterAdapter.getCount() == chapters);
		TextViewerActivityTest.waitFor(() -> FileBrowserTest.findList(list.getWindow().getDecorView()) != null);
		assertEquals(chapters, FileBrowserTest.findList(list.getWindow().getDecorView()).getAdapter().getCount());
		return list;
	}

	private BdlContentActivity openContents() throws Exception {
		// Book 1002 has three chapters on the server, and the third one's name checks the order as
		// listed.
		BdlContentActivity list = openContents("River of Glass", "1002", 3);
		assertEquals("Chapter 3 The Thaw", list.chapterAdapter.getItem(2).getName());
		return list;
	}

	@Test
	public void listsTheChaptersAndOpensTheTappedOneInTheReader() throws Exception {
		BdlContentActivity list = openContents();
		// Position and id 2 pick the third chapter; the parent and the view are null, so the
		// handler must work from position and id alone.
		list.onItemClick(null, null, 2, 2);
		TextViewerActivityTest.waitFor(list::isFinishing); // the reader is started, then the list closes
		Intent reader = shadowOf(list).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		// The extras carry the zero-based index 2 together with the third chapter's name and the
		// markFromBDLChapter flag.
		assertEquals(2, reader.getIntExtra("chapterIndex", -1));
		assertEquals("Chapter 3 The Thaw", reader.getStringExtra("chapterName"));
		assertTrue(reader.getBooleanExtra("markFromBDLChapter", false));
		// absolutePath names the chapter file written before the reader starts, so the text can be
		// read straight from disk.
		String text = new String(Files.readAllBytes(new File(reader.getStringExtra("absolutePath")).toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("When the ice broke, the river gave back what it had kept."));
	}

	@Test
	public void aChapterTheServerCannotGiveSaysSoAndTheListStays() throws Exception {
		BdlContentActivity list = openContents();
		// Stopped after the list has loaded, so only the fetch for the chapter at position 1
		// fails.
		server.stop();
		list.onItemClick(null, null, 1, 1);
		TextViewerActivityTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(list.getString(R.string.lite_network_error), ShadowToast.getTextOfLatestToast());
		// No reader intent and a list that is not finishing show that the failed open left the
		// screen as it was.
		assertNull(shadowOf(list).getNextStartedActivity());
		assertFalse(list.isFinishing());
	}

	@Test
	public void wholeBookDownloadSavesTheFreeChaptersAndNotTheUnpaidOne() throws Exception {
		BdlContentActivity list = openContents("The Lantern Keeper", "1001", 4);
		// On Wi-Fi, as the whole-book download needs.
		shadowOf(list.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		list.findViewById(R.id.download_whole_book).performClick();
		// Each chapter's expected file comes from ChapterCache.buildChapterPath with book id 1001
		// and the chapter's own site id.
		File[] saved = new File[4];
		for (int i = 0; i < 4; i++) {
			Chapter chapter = list.chapterAdapter.getItem(i);
			saved[i] = new File(ChapterCache.buildChapterPath(chapter, "1001", chapter.getSiteId()));
		}
		// Waiting on the fourth file as well shows the download went past the unpaid chapter
		// instead of stopping at it.
		TextViewerActivityTest.waitFor(() -> saved[2].isFile() && saved[3].isFile());
		assertTrue(text(saved[2]), text(saved[2]).contains("The lamp room was full of dust and old maps."));
		// The unpaid chapter's page is refused: its file holds the app's no-text tip.
		assertEquals(list.getString(R.string.lite_tips_chapter_isnull), text(saved[3]).trim());
		// isPaid staying false for chapter 1001004 shows that the download did not buy it.
		assertFalse(server.isPaid(1001, 1001004));
	}

	private static String text(File file) throws Exception {
		// A missing file reads as empty text, so an assertion message shows "" instead of
		// throwing.
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}
}
