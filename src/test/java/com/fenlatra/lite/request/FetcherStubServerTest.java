/*
 * Runs the app's real request path against the stub server. Each fetch is a blocking call that
 * offMain runs on a worker thread while the test thread idles the main looper to deliver replies.
 * The polling budget is about eight seconds, followed by a one-second final wait. Tests cover the
 * system config loader, which also writes download/sys.cfg, and keyword search through
 * Fetcher.fetchPtlAction with a signed URL. They also cover the chapter update loader, which
 * records each saved book's latest chapter in EntryCacheOps, and the disk cache, which keeps a
 * fetched cover but not a protocol reply.
 */
package com.fenlatra.lite.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.c.helper.BookInfoHelper;
import com.fenlatra.lite.c.helper.EntryCacheOps;
import com.fenlatra.lite.net.response.model.SearchResponse;
import com.fenlatra.lite.response.BookConfig;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.storage.BookRow;
import com.fenlatra.lite.ui.follow.UpdateChapterAsyncTaskLoader;
import com.fenlatra.lite.ui.follow.UpdateResult;
import com.fenlatra.lite.ui.main.UpdateSysConfigAsyncTaskLoader;
import com.fenlatra.lite.url.UrlBuilder;
import com.melmemex.zhuishu.stubserver.StubServer;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The protocol replies of the server stand-in, fetched through the app's request queue
 * (CacheManager's RequestQueue, Fetcher) and parsed by its own parsers into the classes the
 * callers read: system config, search, book info; and the queue's disk cache.
 */
@RunWith(RobolectricTestRunner.class)
public class FetcherStubServerTest {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(new File("stubs/server/data")).start(0);
		UrlBuilder.setBaseUrl(server.getApiUrl());
	}

	@After
	public void stopServer() {
		server.stop();
		UrlBuilder.setBaseUrl(null);
	}

	/** Runs a blocking fetch off the main thread while the main looper delivers the replies. */
	static <T> T offMain(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<T>(job);
		new Thread(task).start();
		// At most 400 rounds of 20 ms, about eight seconds, idling the main looper between checks
		// so replies it delivers reach the blocked job.
		for (int i = 0; i < 400 && !task.isDone(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Throws TimeoutException if the job is still running after one more second, or
		// ExecutionException wrapping the job's failure.
		return task.get(1, TimeUnit.SECONDS);
	}

	@Test
	public void configReplyIsParsedAndKept() throws Exception {
		Object config = offMain(() -> new UpdateSysConfigAsyncTaskLoader(RuntimeEnvironment.getApplication()).loadInBackground());
		assertTrue(String.valueOf(config), config instanceof BookConfig);
		BookConfig c = (BookConfig) config;
		assertTrue(c.success);
		// the reply is kept for the next start, which reads it with Fetcher.parseBytes
		File stored = new File(FileResolver.resolvePath("download/sys.cfg"));
		// Only a non-empty stored file is required; its contents are not checked here.
		assertTrue(stored.length() > 0);
	}

	@Test
	public void searchFindsBooksByKeywordOnly() throws Exception {
		SearchResponse found = search("Lantern");
		assertTrue(found.success);
		// "Lantern" matches exactly one book in the served data.
		assertEquals(1, found.total);
		assertEquals("The Lantern Keeper", found.books.get(0).name);

		SearchResponse none = search("qqxxzz");
		assertTrue(none.success);
		assertEquals(0, none.total);
		// A keyword with no match still succeeds with a zero total; the list may come back null or
		// empty.
		assertTrue(none.books == null || none.books.isEmpty());
	}

	private SearchResponse search(String keyword) throws Exception {
		// the URL and cast of ShopSearchAsyncTaskLoader
		String url = UrlBuilder.signedUrl(null, 13105, UrlBuilder.searchPageParams(keyword, 1));
		Object result = offMain(() -> Fetcher.fetchPtlAction(CacheManager.getCache(), 7L, url));
		assertTrue(String.valueOf(result), result instanceof SearchResponse);
		return (SearchResponse) result;
	}

	@Test
	public void bookInfoRecordsLatestChapterAndAnAddedChapterShowsAsUpdate() throws Exception {
		BookInfoHelper.saveBook(new BookRow("online/1001", "1001", "1", "The Lantern Keeper", "0", "", 1L));
		// a book the server no longer has: its failed reply is skipped, the others are checked
		BookInfoHelper.saveBook(new BookRow("online/9999", "9999", "1", "Gone", "0", "", 2L));
		UpdateResult first = offMain(() -> new UpdateChapterAsyncTaskLoader(RuntimeEnvironment.getApplication()).loadInBackground());
		// The first check only records chapter 4 as the latest chapter; it does not count as an
		// update.
		assertFalse(first.hasUpdate());
		assertEquals("Chapter 4 The Answer", EntryCacheOps.loadEntry("1001").getSubtitle());
		// No entry is stored for the book whose reply failed.
		assertNull(EntryCacheOps.loadEntry("9999"));

		// Adding chapter 5 on the server makes the next check report book 1001 updated and move
		// its subtitle to the new chapter.
		server.addChapter(1001, "Chapter 5 Fog", "The fog came in.");
		UpdateResult second = offMain(() -> new UpdateChapterAsyncTaskLoader(RuntimeEnvironment.getApplication()).loadInBackground());
		assertTrue(second.getUpdatedBooks().contains("1001"));
		assertEquals("Chapter 5 Fog", EntryCacheOps.loadEntry("1001").getSubtitle());
		assertTrue(EntryCacheOps.loadEntry("1001").hasUpdate());
	}

	@Test
	public void coverIsServedAgainFromTheDiskCacheWhenTheServerIsGone() throws Exception {
		String cover = server.getBaseUrl() + "covers/1002.png";
		// While the server runs, the cover is fetched once and the book info reply parses into
		// BookInfoData.
		assertNotNull(offMain(() -> Fetcher.fetchBitmap(CacheManager.getCache(), 9L, cover)));
		String info = UrlBuilder.signedUrl(null, 13101, UrlBuilder.bookSiteParams("1002", "1"));
		assertTrue(offMain(() -> Fetcher.fetchPtlAction(CacheManager.getCache(), 9L, info)) instanceof BookInfo.BookInfoData);
		server.stop();

		// The cover comes back from the disk cache even though the server is stopped.
		assertNotNull(offMain(() -> Fetcher.fetchBitmap(CacheManager.getCache(), 9L, cover)));
		// a protocol reply (no-cache) is not kept: without the server it fails and gives null
		assertNull(offMain(() -> Fetcher.fetchPtlAction(CacheManager.getCache(), 9L, info)));
	}
}
