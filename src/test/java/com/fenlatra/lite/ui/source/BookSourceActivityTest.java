/*
 * Checks BookSourceActivity, the list of sites a chapter can be read from, against a StubServer.
 * One test reaches it as a reader would: BookCacheHelper opens the reader, the menu key shows a
 * menu window, and the Source tab found among the window manager's views starts the screen. The
 * other builds the screen directly through open, after the book's chapter list has been stored on
 * a worker thread. rows flattens the adapter into strings so a whole list is compared at once, and
 * picks are made by position in that list.
 */
package com.fenlatra.lite.ui.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melmemex.zhuishu.MainLooperWait.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.fenlatra.lite.c.helper.SettingsHelper;
import com.fenlatra.lite.ui.shop.ShopDetailActivity;
import com.fenlatra.lite.ui.source.item.BookTitleItem;
import com.fenlatra.lite.ui.source.item.ChapterItem;
import com.fenlatra.lite.ui.source.item.LabelItem;
import com.fenlatra.lite.url.UrlBuilder;
import com.melmemex.shucheng.bookread.chaptercache.BdlChapterStore;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivityTest;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The chapter's reading sources (13004) from the server stand-in, opened by the reader's Source tab; picking one switches to it. */
@RunWith(RobolectricTestRunner.class)
public class BookSourceActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(new File("stubs/server/data")).start(0);
		UrlBuilder.setBaseUrl(server.getApiUrl());
		// Gives external storage free space for the chapter cache, and pauses frames so they run
		// only as looper time is advanced.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
	}

	@After
	public void tearDown() {
		server.stop();
		UrlBuilder.setBaseUrl(null);
	}


	/**
	 * Opens the screen with the extras it reads, for chapter 2 (index 1) of a book read at a site
	 * (its chapter list stored, as the reader has it).
	 */
	private static BookSourceActivity open(String bookId, String siteId) throws Exception {
		// appendChapters runs on a worker thread while waitFor pumps the main looper; get rethrows
		// any failure before the screen is opened.
		FutureTask<Object> read = new FutureTask<Object>(new BdlChapterStore(bookId, siteId)::appendChapters);
		new Thread(read).start();
		waitFor(read::isDone);
		read.get(1, TimeUnit.SECONDS);
		// chapterIndex is zero-based, so 1 is the chapter named in chapterName.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookSourceActivity.class)
				.putExtra("markBookId", bookId).putExtra("markSiteId", siteId)
				.putExtra("markBookName", "The Lantern Keeper").putExtra("chapterName", "Chapter 2 The Road North")
				.putExtra("chapterIndex", 1);
		return Robolectric.buildActivity(BookSourceActivity.class, intent).setup().get();
	}

	/**
	 * Depth-first, returning the first match in child order. A match needs the class, isShown to
	 * be true, and, when text is non-null, equal text; a non-null text assumes the match is a
	 * TextView, since it is cast.
	 */
	private static <T extends View> T find(View v, Class<T> type, String text) {
		if (type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText())) && v.isShown()) {
			return type.cast(v);
		}
		// The instanceof check in the condition stops the loop at leaf views.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The rows as the adapter has them: chapter name, labels, and "kind:site" per source. */
	private static List<String> rows(AbsListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			SourceItem item = ((SourceRow) list.getAdapter().getItem(i)).getItem();
			rows.add(item instanceof BookTitleItem ? ((BookTitleItem) item).getBookName()
					: item instanceof LabelItem ? ((LabelItem) item).getText()
					: item.getItemType() + ":" + ((ChapterItem) item).getKind() + ":" + ((ChapterItem) item).getSiteName());
		}
		return rows;
	}

	private static AbsListView loadedList(Activity activity) throws InterruptedException {
		// The list view is looked up once, so it must exist as soon as setup returns; only its
		// adapter fills later.
		AbsListView list = find(activity.getWindow().getDecorView(), AbsListView.class, null);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void readersSourceTabListsTheSourcesAndPickingAnotherSiteReopensTheChapterThere() throws Exception {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		BookCacheHelper.openChapter(page, "The Lantern Keeper", "1001", "1", 1); // the book page's "read" (PtlBookAccess)
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		TextViewerActivity viewer = TextViewerActivityTest.open(shadowOf(page).getNextStartedActivity());
		// The menu opens in a window of its own, so the tab is looked for in every view the window
		// manager holds, keeping the first hit.
		viewer.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		TextViewerActivityTest.idle(1000);
		TextView tab = null; // the menu's Source tab
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(viewer.getWindowManager())).getViews()) {
			tab = tab != null ? tab : find(window, TextView.class, viewer.getString(R.string.lite_source));
		}
		assertNotNull("no Source tab", tab);
		((View) tab.getParent()).performClick();
		TextViewerActivityTest.idle(500);
		Intent sources = shadowOf(viewer).getNextStartedActivity();
		assertEquals(BookSourceActivity.class.getName(), sources.getComponent().getClassName());
		BookSourceActivity activity = Robolectric.buildActivity(BookSourceActivity.class, sources).setup().get();
		AbsListView list = loadedList(activity);
		// Positions: 0 chapter, 1 label, 2 current source, 3 label, 4 to 6 the sources; so
		// position 5 is Stub Mirror.
		assertEquals("[Chapter 2 The Road North, Current source, CURRENT:0:Stub Books, 3 readable sources, "
				+ "DEFAULT:0:Stub Books, DEFAULT:0:Stub Mirror, DEFAULT:1:Web]", rows(list).toString());

		list.performItemClick(null, 5, 5); // Stub Mirror
		waitFor(activity::isFinishing); // the reader is opened, then this screen closes
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertNotNull("reader not reopened", reader);
		assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		// Switching keeps the book name and chapter index, sets the new site id, writes that
		// site's chapter text to absolutePath and stores the site under the book id in
		// SettingsHelper.
		assertEquals("2", reader.getStringExtra("markSiteId"));
		assertEquals("The Lantern Keeper", reader.getStringExtra("markBookName"));
		assertEquals(1, reader.getIntExtra("chapterIndex", -1));
		String text = new String(Files.readAllBytes(new File(reader.getStringExtra("absolutePath")).toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("The bus stopped where the road gave up."));
		assertEquals("2", SettingsHelper.getSetting("1001")); // the site kept for the book
	}

	@Test
	public void currentSiteStaysWebSourceOpensItsPageAndFailuresShowRetry() throws Exception {
		BookSourceActivity activity = open("1001", "1");
		AbsListView list = loadedList(activity);
		// Position 4 is Stub Books, the site being read, and position 2 is the current row;
		// neither starts anything.
		list.performItemClick(null, 4, 4); // the site already read: nothing happens
		list.performItemClick(null, 2, 2); // the current row is not a choice
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		// Position 6 is the Web row (kind 1), which opens the book's detail page; a RESULT_OK from
		// that page finishes this screen.
		list.performItemClick(null, 6, 6); // read on the web: the book's page
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + "web/detail.html?bookid=1001", page.getStringExtra("url"));
		shadowOf(activity).receiveResult(page, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());

		// a site the server does not know has no current source; the others are still listed
		assertEquals("[Chapter 2 The Road North, 3 readable sources, DEFAULT:0:Stub Books, DEFAULT:0:Stub Mirror, "
				+ "DEFAULT:1:Web]", rows(loadedList(open("1001", "7"))).toString());

		// a book the server lacks: no rows, the retry prompt instead
		BookSourceActivity missing = open("9999", "1");
		String retry = missing.getString(R.string.lite_load_failed_retry);
		waitFor(() -> find(missing.getWindow().getDecorView(), TextView.class, retry) != null);
		assertNotNull("no retry prompt", find(missing.getWindow().getDecorView(), TextView.class, retry));
		// A missing book leaves the adapter empty and shows the retry text instead.
		assertEquals(0, find(missing.getWindow().getDecorView(), AbsListView.class, null).getAdapter().getCount());
	}
}
