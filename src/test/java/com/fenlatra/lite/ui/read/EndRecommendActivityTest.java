/*
 * Reads an online book past its last page and checks the recommendation screen the reader opens
 * next. setUp starts a StubServer, routes UrlBuilder to it, pauses the Choreographer and gives
 * external storage free space; waitFor is the shared MainLooperWait helper. A readonline link or
 * the book page's BookAccess bridge starts a TextViewerActivity, pagePastTheEnd pages with
 * volume-down until the reader starts another activity, and endScreen builds that activity from
 * the recorded intent and waits for its slots to fill. The reader is then handed the end screen's
 * results through receiveResult, to check what it does on back and on the discover button.
 */
package com.fenlatra.lite.ui.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melmemex.zhuishu.MainLooperWait.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.fenlatra.lite.config.AppConfig;
import com.fenlatra.lite.js.ptl.PtlBridgesTest;
import com.fenlatra.lite.ui.main.MainActivity;
import com.fenlatra.lite.ui.shop.ShopDetailActivity;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.webkit.js.BookAccess;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivityTest;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The end of an online book: books recommended next (12004) from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EndRecommendActivityTest {
	/**
	 * The six slots in the order names() joins them, so an index in this array matches a position
	 * in the joined string.
	 */
	private static final int[] SLOTS = { R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5, R.id.layout6 };
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(new File("stubs/server/data")).start(0);
		UrlBuilder.setBaseUrl(server.getApiUrl());
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// The storage the chapter cache needs room on (a device has free space; Robolectric reports none).
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		server.stop();
		UrlBuilder.setBaseUrl(null);
	}

	/** The book's chapter (2: the last) read online through its link, from a plain screen. */
	private Activity readOnline(int chapter) throws Exception {
		// A bare Activity acts as the launcher, so the reader intent the action starts is recorded
		// on its shadow.
		Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
		// The chapter number goes last in the readonline arguments, after the book name; the test
		// requires execute to return 0.
		NdAction.ActionRequest link = NdAction.ActionRequest.parse("ndaction:readonline(" + server.getBaseUrl()
				+ "service/NovelPay.aspx?qt=1007&bookid=1002&siteid=1&bookname=River%20of%20Glass," + chapter + ")");
		assertEquals(0, NdAction.create(shop, link.getType()).execute(link));
		return shop;
	}

	/** The reader the book page or the link started, paged on (volume-down) past its last page. */
	private static TextViewerActivity pagePastTheEnd(Activity from) throws Exception {
		// The reader is started only after the chapter is fetched, so the test waits for the
		// intent; peek leaves it queued for getNextStartedActivity below.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		TextViewerActivity reader = TextViewerActivityTest.open(shadowOf(from).getNextStartedActivity());
		// At most three volume-down presses, stopping as soon as the reader has started something;
		// after each press the test waits for that start.
		for (int i = 0; i < 3 && shadowOf(reader).peekNextStartedActivity() == null; i++) {
			reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
			waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null);
		}
		return reader;
	}

	/** The end screen the reader started, its slots filled: the other books, most followed first. */
	private static EndRecommendActivity endScreen(Intent end) throws Exception {
		assertEquals(EndRecommendActivity.class.getName(), end.getComponent().getClassName());
		EndRecommendActivity activity = Robolectric.buildActivity(EndRecommendActivity.class, end).setup().get();
		// Six empty slots join to exactly six separators, so a length above six means at least one
		// name has arrived.
		waitFor(() -> names(activity).length() > SLOTS.length);
		// the finished book is not among them
		assertEquals("The Orchard Letters|The Lantern Keeper|Small Engines||||", names(activity));
		return activity;
	}

	/**
	 * Appends '|' after every slot, so three filled and three empty slots give "a|b|c||||".
	 */
	private static String names(Activity activity) {
		StringBuilder names = new StringBuilder();
		for (int slot : SLOTS) {
			names.append(((TextView) activity.findViewById(slot).findViewById(R.id.name)).getText()).append('|');
		}
		return names.toString();
	}

	@Test
	public void pagingPastTheLastChapterOfALinkListsBooksToReadNextSharesTheBookAndDiscoverLeavesTheReader() throws Exception {
		// The app's start (a returning user's) loads the server's config with its share link.
		RuntimeEnvironment.getApplication().getSharedPreferences("lite_main", Context.MODE_PRIVATE).edit()
				.putBoolean("lead_shown", true).commit();
		// MainActivity is started only for its config load; the test waits until AppConfig holds
		// the server's share URL.
		Robolectric.buildActivity(MainActivity.class).setup();
		String shareUrl = server.getBaseUrl() + "Wap/BookShare.aspx?id=";
		waitFor(() -> shareUrl.equals(AppConfig.getInstance().getShareUrl()));
		// the next chapter opens in place, then the end screen
		TextViewerActivity reader = pagePastTheEnd(readOnline(1));
		Intent end = shadowOf(reader).getNextStartedActivity();
		// The end screen is told the site and book by the SiteId and BookName extras.
		assertEquals("1|River of Glass", end.getStringExtra("SiteId") + "|" + end.getStringExtra("BookName"));
		EndRecommendActivity activity = endScreen(end);
		activity.findViewById(R.id.share).performClick();
		// The share button starts a chooser; the send intent sits in its EXTRA_INTENT, and its
		// text begins with the share URL, the book id 1002 and a space.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT)
				.startsWith(shareUrl + "1002 "));

		// The second slot holds The Lantern Keeper, and tapping it opens that book's detail page,
		// bookid 1001, in ShopDetailActivity.
		activity.findViewById(R.id.layout2).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + "web/detail.html?bookid=1001", detail.getStringExtra("url"));
		activity.findViewById(R.id.layout5).performClick(); // an empty slot opens nothing
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(reader).receiveResult(end, Activity.RESULT_CANCELED, null); // back: still reading
		assertFalse(reader.isFinishing());
		activity.findViewById(R.id.goto_discover).performClick();
		// The discover button's result code and intent are passed to the reader as the result for
		// the end screen.
		shadowOf(reader).receiveResult(end, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		Intent main = shadowOf(reader).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("goto_discover", false));
		// Checked with equals, so the reader must set exactly these two flags and no others.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
		assertTrue(reader.isFinishing());
	}

	@Test
	public void pagingPastTheLastChapterReadFromTheBookPageListsBooksToReadNext() throws Exception {
		ShopDetailActivity page = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class)
						.putExtra("url", server.getBaseUrl() + "web/detail.html?bookid=1002")).setup().get();
		// A second of looper time lets the page start up and register its bridges before the
		// bridge is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		WebView web = PtlBridgesTest.findWebView(page.getWindow().getDecorView());
		BookAccess book = (BookAccess) shadowOf(web).getJavascriptInterface(BookAccess.class.getSimpleName());
		// the page's last chapter (bridge.js readBook)
		book.readbook("{\"bookid\":\"1002\",\"siteid\":\"1\",\"chapterid\":\"3\",\"title\":\"River of Glass\"}");
		// Here the reader is started from the book page itself, so pagePastTheEnd watches that
		// activity.
		endScreen(shadowOf(pagePastTheEnd(page)).getNextStartedActivity());
	}

	@Test
	public void withoutAnAnswerSlotsStayEmptyAndDiscoverButtonReturnsToTheStore() throws Exception {
		Activity shop = readOnline(2);
		// Waiting for the reader intent first means the chapter has been fetched before the server
		// is stopped.
		waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null);
		server.stop(); // the chapter read, the server is gone
		Intent end = shadowOf(pagePastTheEnd(shop)).getNextStartedActivity();
		EndRecommendActivity activity = Robolectric.buildActivity(EndRecommendActivity.class, end).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// With the server gone, the screen shows lite_server_exception, all slots stay empty and
		// tapping one starts nothing.
		assertEquals(activity.getString(R.string.lite_server_exception), ShadowToast.getTextOfLatestToast());
		assertEquals("||||||", names(activity));
		activity.findViewById(R.id.layout1).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Without a reader to act on it, the discover button finishes the screen with RESULT_OK
		// and goto_discover true, the same result the reader in the first test acted on.
		activity.findViewById(R.id.goto_discover).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("goto_discover", false));
	}
}
