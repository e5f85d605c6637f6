/*
 * Calls the shop search loaders' loadInBackground directly against a StubServer and checks the
 * item lists they return. inBackground runs each load on a thread of its own while the test thread
 * keeps idling the main looper, so work a load posts to the main thread can finish. The search
 * loader keeps its keyword and page between calls: the first load is a RESET, later ones APPEND,
 * until resetPage.
 */
package com.fenlatra.lite.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlatra.lite.ui.a.items.AuthorTitleItem;
import com.fenlatra.lite.ui.a.items.DetailItem;
import com.fenlatra.lite.ui.a.items.NoticeItem;
import com.fenlatra.lite.ui.a.items.TipsItem;
import com.fenlatra.lite.ui.list.ItemWrapper;
import com.fenlatra.lite.url.UrlBuilder;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shop search screen's loaders against the server stand-in: hot words, then results by page. */
@RunWith(RobolectricTestRunner.class)
public class ShopSearchLoadersTest {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(new File("stubs/server/data"));
		server.start(0);
		UrlBuilder.setBaseUrl(server.getApiUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Keeps only DetailItem entries, so author blocks and notices drop out and results compare by
	 * book names alone.
	 */
	private static List<String> bookNames(List<ItemWrapper> items) {
		List<String> names = new ArrayList<String>();
		for (ItemWrapper item : items) {
			if (item.getData() instanceof DetailItem) {
				names.add(((DetailItem) item.getData()).getName());
			}
		}
		return names;
	}

	/** Runs a load on a worker thread, as the loader manager does, while the main looper runs. */
	private static Object inBackground(Callable<Object> load) throws Exception {
		FutureTask<Object> task = new FutureTask<Object>(load);
		new Thread(task).start();
		// Up to 500 rounds of 20 ms, about 10 s. get then throws a TimeoutException if the load is
		// still running, or an ExecutionException wrapping whatever the load threw.
		for (int i = 0; i < 500 && !task.isDone(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return task.get(1, TimeUnit.SECONDS);
	}

	@Test
	public void hotWordsThenSearchResultsByPage() throws Exception {
		ShopSearchInitAsyncTaskLoader init = new ShopSearchInitAsyncTaskLoader(RuntimeEnvironment.getApplication());
		init.startLoading();
		@SuppressWarnings("unchecked")
		List<ItemWrapper> start = (List<ItemWrapper>) inBackground(init::loadInBackground);
		init.reset();
		assertTrue("ranking items", start.size() > 2);
		for (ItemWrapper item : start) {
			assertFalse("server ranking missing", item.getData() instanceof TipsItem);
		}

		// Not started: a started loader runs a load of its own, whose success would advance the page
		// under the loads below at a time of its choosing.
		ShopSearchAsyncTaskLoader search = new ShopSearchAsyncTaskLoader(RuntimeEnvironment.getApplication());
		search.setKeyword("Mira Holt");
		SearchResult first = (SearchResult) inBackground(search::loadInBackground);
		assertEquals(ShopSearchLoadMode.RESET, first.getType());
		assertFalse(first.isEmptyResult());
		// The results fit on one page, yet the next call still reports APPEND because the loader
		// has moved past the first page.
		assertFalse(first.hasMore());
		assertTrue(first.getItems().get(1).getData() instanceof AuthorTitleItem); // the author's block
		assertEquals("[The Lantern Keeper, Small Engines]", bookNames(first.getItems()).toString());
		SearchResult next = (SearchResult) inBackground(search::loadInBackground);
		assertEquals(ShopSearchLoadMode.APPEND, next.getType());

		// Without resetPage, the new keyword would load as an APPEND; the empty search starts its
		// list with a NoticeItem.
		search.resetPage();
		search.setKeyword("no such words");
		SearchResult none = (SearchResult) inBackground(search::loadInBackground);
		assertTrue(none.getItems().get(0).getData() instanceof NoticeItem);
		search.reset();
	}
}
