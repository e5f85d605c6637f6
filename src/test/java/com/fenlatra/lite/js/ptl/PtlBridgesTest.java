/*
 * Exercises the web screen's JavaScript bridges against a local stub server under Robolectric.
 * Each test starts a fresh server and points UrlBuilder at it. It then opens ShopDetailActivity on
 * a page the server serves and calls the bridge objects registered on its WebView directly, as the
 * page's script would. The main looper and choreographer are advanced by hand, so a page has only
 * loaded after openMinePage or openBookPage has idled the looper. readBook depends on the page
 * field that bookPage sets, and the static helpers are shared with the other test classes shown.
 */
package com.fenlatra.lite.js.ptl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.shucheng91.bookread.ndb.NdbTextBookTest;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.fenlatra.lite.crypto.DesEncryptor;
import com.fenlatra.lite.login.LoginApi;
import com.fenlatra.lite.login.LoginInfo;
import com.fenlatra.lite.ui.book.BookListItem;
import com.fenlatra.lite.ui.book.items.BookData;
import com.fenlatra.lite.ui.history.HistoryAsyncTaskLoader;
import com.fenlatra.lite.ui.shop.ShopDetailActivity;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.webkit.js.BookAccess;
import com.fenlatra.lite.webkit.js.SettingAccess;
import com.fenlatra.lite.webkit.js.UpgradeAccess;
import com.fenlatra.lite.webkit.js.UserAccess;
import com.melmemex.shucheng.bookread.text.ReadingHistoryScreenTest;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivityTest;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Mine page's bridges (user info, clear history) on a web screen, the reading history list, and
 * the book page's read bridge (BookAccess.readbook as web/bridge.js calls it).
 */
@RunWith(RobolectricTestRunner.class)
public class PtlBridgesTest {
	/**
	 * A new instance is built before each test and stopped after it, so no test talks to a server
	 * an earlier test used.
	 */
	private StubServer server;
	/**
	 * Set only by bookPage; readBook looks for started activities on it, so bookPage must run
	 * first.
	 */
	private ShopDetailActivity page;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(new File("stubs/server/data"));
		// Port 0 lets the server pick a free port; the base URL is read only after start so it
		// carries that port.
		server.start(0);
		UrlBuilder.setBaseUrl(server.getApiUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The web view of a web screen (its bridges are registered on it). */
	public static WebView findWebView(View v) {
		// Depth-first search in child order that returns the first WebView found, or null when the
		// tree holds none; a leaf that is not a ViewGroup fails the loop condition at once.
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The history list HistoryFragment's loader builds (its stores opened as when it starts). */
	private static List<BookListItem> history() {
		HistoryAsyncTaskLoader loader = new HistoryAsyncTaskLoader(RuntimeEnvironment.getApplication());
		loader.startLoading();
		try {
			// The list is produced synchronously on the test thread, so the caller gets the rows
			// without waiting for a background thread.
			return loader.loadInBackground();
		} finally {
			// Reset runs in finally so the loader is released even when loading throws, and the
			// next history() call starts from a clean loader.
			loader.reset();
		}
	}

	@Test
	public void mineBridgesGiveUserInfoAndClearTheHistoryList() throws Exception {
		// Logging in first gives the user bridge an account to report; the password is passed in
		// its DES-encrypted string form.
		assertTrue(LoginApi.login(RuntimeEnvironment.getApplication(),
				new LoginInfo("reader", DesEncryptor.encryptToString("secret123"))).success);
		// A book read in the reader leaves a history row (as ViewerActivity saves it).
		File book = new File(Environment.getExternalStorageDirectory(), "baidubooks/Books/Tide Tables.txt");
		book.getParentFile().mkdirs();
		Files.write(book.toPath(), "One line.".getBytes("UTF-8"));
		HistoryDb db = new HistoryDb();
		db.openDatabase();
		BookDetail read = new BookDetail();
		// The title holds the full path; the loader turns it into the row's path and a display
		// title with neither directory nor extension, giving "Tide Tables".
		read.setTitle(book.getAbsolutePath());
		read.setAuthor("");
		read.setLastUpdate(System.currentTimeMillis());
		assertTrue(db.saveHistory(read));
		// Closed before history() so the loader opens the database on its own.
		db.closeDatabase();
		List<BookListItem> items = history();
		assertEquals(1, items.size());
		BookData item = (BookData) items.get(0).getData();
		assertEquals("Tide Tables", item.getTitle());
		assertEquals(book.getAbsolutePath(), item.getPath());

		WebView web = findWebView(openMinePage().get().getWindow().getDecorView());
		assertNotNull("web page", web);

		UserAccess user = (UserAccess) shadowOf(web).getJavascriptInterface(UserAccess.class.getSimpleName());
		// getuserinfo returns a JSON string; the nickname checked is the one the stub server holds
		// for the logged-in user.
		assertEquals("Demo Reader", new JSONObject(user.getuserinfo()).getString("NickName"));

		SettingAccess setting = (SettingAccess) shadowOf(web).getJavascriptInterface(SettingAccess.class.getSimpleName());
		// clearhistory only asks for confirmation, so the dialog appears only after the main
		// looper is idled.
		setting.clearhistory();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// button1 is the dialog's positive button; the two-second idle after it lets the clearing
		// and the dismissal finish before the list is reloaded.
		assertTrue(dialog.findViewById(android.R.id.button1).performClick()); // "Clear history"
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(dialog.isShowing());
		assertTrue(history().isEmpty());
	}

	/** The Mine page (web/mine.html) on a web screen, once it has loaded. */
	private ActivityController<ShopDetailActivity> openMinePage() {
		// With the choreographer paused and a 16 ms frame delay, frames advance only as the looper
		// clock moves, so the one-second idle runs about 62 frames (1000 / 16) for the page to
		// load and lay out.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class);
		intent.putExtra("url", server.getBaseUrl() + "web/mine.html");
		ActivityController<ShopDetailActivity> controller = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return controller;
	}

	@Test
	public void mineOnAWebScreenOpensTheReadingHistoryAndPausesWithTheScreen() throws Exception {
		ActivityController<ShopDetailActivity> controller = openMinePage();
		WebView web = findWebView(controller.get().getWindow().getDecorView());
		// Without the "lite" bridge of the Mine tab, the page's history link calls UpgradeAccess (web/bridge.js).
		((UpgradeAccess) shadowOf(web).getJavascriptInterface(UpgradeAccess.class.getSimpleName())).readhistory();
		FragmentManager fm = controller.get().getSupportFragmentManager();
		// A found fragment is not enough: the condition also needs its view, since a fragment can
		// be added before its view exists.
		TextViewerActivityTest.Condition shown = () -> ReadingHistoryScreenTest.find(fm) != null && ReadingHistoryScreenTest.find(fm).getView() != null;
		TextViewerActivityTest.waitFor(shown);
		assertTrue("history page shown", shown.holds());
		// The page stops running when its screen pauses.
		controller.pause();
		// Pausing the activity must pass the pause on to its WebView.
		assertTrue(shadowOf(web).wasOnPauseCalled());
	}

	/** The book page of a book on a web screen, and its BookAccess bridge. */
	private BookAccess bookPage(String bookId) {
		// openBookPage leaves the choreographer alone, so this helper sets the frame clock itself;
		// callers from other classes set it up on their own.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		page = openBookPage(server, bookId);
		return bookAccess(page);
	}

	/** A book's page (web/detail.html) on a web screen, once it has loaded. */
	public static ShopDetailActivity openBookPage(StubServer server, String bookId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class);
		// The book is chosen by the bookid query parameter of the detail page URL.
		intent.putExtra("url", server.getBaseUrl() + "web/detail.html?bookid=" + bookId);
		ShopDetailActivity page = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return page;
	}

	/** The BookAccess bridge of a web screen's page. */
	public static BookAccess bookAccess(Activity page) {
		// Looked up by the name "BookAccess", under which the bridge is registered on the screen's
		// web view.
		return (BookAccess) shadowOf(findWebView(page.getWindow().getDecorView())).getJavascriptInterface("BookAccess");
	}

	/** The page's readBook(bookId, chapter, title); the reader it opens, or null (then a toast says why). */
	private Intent readBook(BookAccess book, String bookId, int chapter, String title) throws Exception {
		// Clearing earlier toasts keeps a stale toast from ending the wait below at once.
		ShadowToast.reset();
		// chapterid is the chapter number as a string, so chapter 4 sends "chapterid":"4"; siteid
		// is always "1".
		book.readbook("{\"bookid\":\"" + bookId + "\",\"siteid\":\"1\",\"chapterid\":\"" + chapter
				+ "\",\"title\":\"" + title + "\"}");
		// peekNextStartedActivity leaves the intent queued; getNextStartedActivity then takes it,
		// so the next readBook waits for a new one, and it returns null when only a toast
		// appeared.
		TextViewerActivityTest.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null
				|| ShadowToast.getTextOfLatestToast() != null);
		return shadowOf(page).getNextStartedActivity();
	}

	private static String text(Intent reader) throws Exception {
		// The absolutePath extra names the file the reader will show, read here as UTF-8.
		return new String(Files.readAllBytes(new File(reader.getStringExtra("absolutePath")).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void bookPageReadsAPaidChapterOnlyOnceBought() throws Exception {
		BookAccess book = bookPage("1001");
		Intent refused = readBook(book, "1001", 4, "The Lantern Keeper");
		// The page refuses the unpaid chapter: the reader gets the app's no-text tip, not the chapter.
		assertEquals(page.getString(R.string.lite_tips_chapter_isnull), text(refused).trim());
		// The server records payment per book and chapter id, here 1001 with 1001004, the id this
		// test pairs with chapter 4.
		assertFalse(server.isPaid(1001, 1001004));

		server.markPaid(1001, 1001004);
		Intent bought = readBook(book, "1001", 4, "The Lantern Keeper");
		assertEquals(TextViewerActivity.class.getName(), bought.getComponent().getClassName());
		assertTrue(text(bought), text(bought).contains("In the bottom lay a brass key"));
	}

	@Test
	public void bookPageReaderPagesOnFromAChapterEndToTheNextChapter() throws Exception {
		TextViewerActivity reader = TextViewerActivityTest.open(readBook(bookPage("1002"), "1002", 1, "River of Glass"));
		// Chapter 1 opens first; volume-down turns the page as a reader key would.
		assertTrue(NdbTextBookTest.page(reader), NdbTextBookTest.page(reader).contains("The river froze early"));
		// The chapter fits one page: paging on from it fetches chapter 2 and opens it in place.
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		TextViewerActivityTest.waitFor(() -> NdbTextBookTest.page(reader).contains("Inspector Vale"));
		assertTrue(NdbTextBookTest.page(reader), NdbTextBookTest.page(reader).contains("Inspector Vale"));
		// After paging on, the reader's intent is updated in place: index 1 is the second chapter,
		// counting from 0.
		assertEquals(1, reader.getIntent().getIntExtra("chapterIndex", 0));
	}

	@Test
	public void bookPageReopensACachedChapterWithTheServerStopped() throws Exception {
		BookAccess book = bookPage("1002");
		Intent first = readBook(book, "1002", 1, "River of Glass");
		assertNotNull(first);
		// Stopping the server makes the second read depend on the chapter file saved by the first.
		server.stop();
		Intent again = readBook(book, "1002", 1, "River of Glass");
		assertNotNull("toast: " + ShadowToast.getTextOfLatestToast(), again);
		// The same file path shows that the reopened chapter is the cached file, not a new
		// download.
		assertEquals(first.getStringExtra("absolutePath"), again.getStringExtra("absolutePath"));
		assertTrue(text(again).contains("The river froze early that year."));
	}
}
