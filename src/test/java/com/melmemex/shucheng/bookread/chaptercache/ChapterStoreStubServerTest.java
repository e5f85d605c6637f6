/*
 * Exercises BdlChapterStore for book 1002 directly, without any screen. appendChapters first
 * fetches the chapter list, and on later calls returns only the chapters the server has added
 * since. cacheChapter writes one chapter's text to a file and returns its path. Each store call
 * runs on its own thread through offMain while the test keeps idling the main looper, so anything
 * the store posts to the main thread still runs.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlatra.lite.storage.Chapter;
import com.fenlatra.lite.url.UrlBuilder;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Chapter list (13001, ChapterListResult) and chapter text (the chapter page cut by the rule the
 * list sends) from the server stand-in, through BdlChapterStore / ChapterCache as the reader
 * calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterStoreStubServerTest {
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

	private static <T> T offMain(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<T>(job);
		new Thread(task).start();
		// Polls up to 400 times, 20 ms apart (about 8 seconds), idling the main looper each time.
		// get then waits one more second and throws TimeoutException if the job is still not done,
		// or rethrows the job's failure wrapped in ExecutionException.
		for (int i = 0; i < 400 && !task.isDone(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return task.get(1, TimeUnit.SECONDS);
	}

	@Test
	public void chapterListIsStoredAndAnAddedChapterComesAsAnUpdate() throws Exception {
		BdlChapterStore store = new BdlChapterStore("1002", "1");
		ArrayList<Chapter> first = offMain(store::appendChapters);
		assertEquals(3, first.size());
		assertEquals("Chapter 2 The Inspector", first.get(1).getName());
		assertEquals(3, store.getTotalCount());

		// A fourth chapter is added on the server, so the next appendChapters returns only that
		// one, with index 3 following the three already stored.
		server.addChapter(1002, "Chapter 4 Spring", "The river ran clear.");
		ArrayList<Chapter> update = offMain(store::appendChapters);
		assertEquals(1, update.size());
		assertEquals("Chapter 4 Spring", update.get(0).getName());
		assertEquals(3, update.get(0).getIndex());
		assertEquals(4, store.getTotalCount());
		assertEquals("Chapter 4 Spring", store.getAllChapters().get(3).getName());
	}

	@Test
	public void chapterTextIsFetchedIntoItsCacheFile() throws Exception {
		BdlChapterStore store = new BdlChapterStore("1002", "1");
		Chapter second = offMain(store::appendChapters).get(1);
		String path = offMain(() -> store.cacheChapter(second));
		assertNotNull(path);
		String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("Inspector Vale did not believe in faces under ice."));
		assertTrue(text, text.contains("She believed in footprints, and there were none."));
		// The cutting rule keeps only this chapter's part: page markup and text outside that part
		// must not appear.
		assertTrue(text, !text.contains("<div") && !text.contains("The river froze early"));
	}
}
