/*
 * Starts MainActivity against the stub server and checks the Bookstore ("discover") fragment. Its
 * ViewPager must get one web page per tab of the system config, the tab strip labels must match,
 * and clicking a tab or moving the pager must keep both in step. Setup marks the first-run guide
 * as shown and pauses the choreographer with 16 ms frames, so layout and scrolling advance only as
 * the looper clock moves. Helpers collect shown views, strip the extheight parameter from page
 * URLs, and find the page whose left edge equals the pager's scroll offset. Two tests first store
 * a config fetched by UpdateSysConfigAsyncTaskLoader, then stop that server or switch to another.
 */
package com.fenlatra.lite.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlatra.lite.ui.main.MainActivity;
import com.fenlatra.lite.ui.main.UpdateSysConfigAsyncTaskLoader;
import com.fenlatra.lite.url.UrlBuilder;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The Bookstore tab of the main screen: one page per tab of the system config (the server's
 * 12001 reply, or the one stored by the last start), and the tab bar and the pages switch together.
 */
@RunWith(RobolectricTestRunner.class)
public class BookstoreTabsTest {
	private StubServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(new File("stubs/server/data")).start(0);
		base = server.getBaseUrl();
		// Points the app's static URL builder at this server; teardown clears it.
		UrlBuilder.setBaseUrl(server.getApiUrl());
		// a returning user: the first-run guide is not shown again, the config is fetched at start
		RuntimeEnvironment.getApplication().getSharedPreferences("lite_main", Context.MODE_PRIVATE).edit()
				.putBoolean("lead_shown", true).commit();
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
	}

	@After
	public void tearDown() {
		server.stop();
		UrlBuilder.setBaseUrl(null);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds, each sleeping 20 ms of real time and advancing the looper 100 ms, so
		// both worker threads and posted UI work progress. On timeout it returns quietly and the
		// caller's asserts report the failure.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Starts the app to its main screen and opens the Bookstore tab; gives the tab's view. */
	private static View openBookstore(int tabs) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The discover fragment is added only after start-up work on the looper, so it is awaited
		// before the tab is clicked.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("discover") != null);
		activity.findViewById(R.id.tab_discover).performClick();
		View store = activity.getSupportFragmentManager().findFragmentByTag("discover").getView();
		// The adapter's page count follows the config, which arrives later, so this waits for the
		// expected count of pages.
		waitFor(() -> pager(store).getAdapter() != null && pager(store).getAdapter().getCount() == tabs);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The Bookstore tab is index 1 of the main screen's tabs.
		assertEquals(1, activity.getSelectedTab());
		return store;
	}

	private static ViewPager pager(View store) {
		return (ViewPager) store.findViewById(R.id.viewPager);
	}

	private static <T extends View> List<T> collect(View v, Class<T> type, List<T> found) {
		// isShown is false when the view or any ancestor is hidden, so only visible tabs and pages
		// are collected.
		if (type.isInstance(v) && v.isShown()) {
			found.add(type.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), type, found);
		}
		return found;
	}

	/** The web pages the pager holds, by the URL they load (without the added parameters). */
	private static List<String> pages(ViewPager pager) {
		List<String> urls = new ArrayList<String>();
		for (WebView page : collect(pager, WebView.class, new ArrayList<WebView>())) {
			// Only a trailing "?extheight=" with digits is removed, so base +
			// "web/store.html?extheight=640" becomes base + "web/store.html".
			urls.add(shadowOf(page).getLastLoadedUrl().replaceFirst("\\?extheight=\\d+$", ""));
		}
		return urls;
	}

	/** The page shown: the one lying where the pager is scrolled to. */
	private static String shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A child whose left edge equals scrollX is the page in view; for example, with 480 px
			// pages scrolled to 480, the second child.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pages(pager).get(i);
			}
		}
		// Null when no child lines up with the scroll offset, as while a scroll is still under
		// way.
		return null;
	}

	@Test
	public void oneWebPagePerServerTabAndTabsSwitchPages() throws Exception {
		View store = openBookstore(3);
		ViewPager pager = pager(store);
		List<TextView> tabs = collect(store.findViewById(R.id.tabBarStrip), TextView.class, new ArrayList<TextView>());
		// The labels must come in the config's order: Featured, Ranking, Search.
		assertEquals("[Featured, Ranking, Search]", tabs.stream().map(TextView::getText).collect(Collectors.toList()).toString());
		assertEquals(base + "web/store.html", shownPage(pager));

		View search = tabs.get(2);
		// The label itself has no click listener, so this climbs to the nearest ancestor that has
		// one, the clickable tab.
		while (!search.hasOnClickListeners()) {
			search = (View) search.getParent();
		}
		search.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, pager.getCurrentItem()); // the pager scrolls to the third page, now made
		assertTrue(pages(pager).toString(), pages(pager).contains(base + "web/search.html"));

		pager.setCurrentItem(1, false); // a swipe to the middle page: the tab bar follows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(base + "web/rank.html", shownPage(pager));
		// The tab bar follows the pager: only the middle tab is selected after the pager moved.
		assertTrue(tabs.get(1).isSelected());
		assertFalse(tabs.get(2).isSelected());
	}

	@Test
	public void withoutTheServerTheTabsOfTheStoredConfigAreShown() throws Exception {
		// a previous start fetched and stored the config; now the server does not answer
		FutureTask<Object> fetch = new FutureTask<Object>(new UpdateSysConfigAsyncTaskLoader(RuntimeEnvironment.getApplication())::loadInBackground);
		new Thread(fetch).start();
		waitFor(fetch::isDone);
		assertNotNull(fetch.get(1, TimeUnit.SECONDS));
		server.stop();

		// With the server stopped, the three pages still come from the stored config, whose URLs
		// use this server's base.
		assertEquals(base + "web/store.html", shownPage(pager(openBookstore(3))));
	}

	@Test
	public void tabsOfTheConfigFetchedAtStartReplaceTheStoredOnes() throws Exception {
		// a previous start stored the config of another server, with other page URLs
		StubServer before = new StubServer(new File("stubs/server/data")).start(0);
		UrlBuilder.setBaseUrl(before.getApiUrl());
		FutureTask<Object> fetch = new FutureTask<Object>(new UpdateSysConfigAsyncTaskLoader(RuntimeEnvironment.getApplication())::loadInBackground);
		new Thread(fetch).start();
		waitFor(fetch::isDone);
		assertNotNull(fetch.get(1, TimeUnit.SECONDS));
		before.stop();
		// From here the app fetches from the first server, whose config should replace the stored
		// one.
		UrlBuilder.setBaseUrl(server.getApiUrl());

		ViewPager pager = pager(openBookstore(3));
		// Waits until the shown page is this server's store page, since the stored config's page
		// may be shown before the fetched one replaces it.
		waitFor(() -> (base + "web/store.html").equals(shownPage(pager)));
		assertEquals(base + "web/store.html", shownPage(pager));
	}
}
