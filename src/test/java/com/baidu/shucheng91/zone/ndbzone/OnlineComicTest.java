/*
 * Opens online comics through ndaction:readcomic links and drives CartoonOnlineActivity as the
 * pages arrive from a StubServer. runLink parses and executes a link and returns the reader intent
 * the action started. The tests then build the reader from that intent and wait on the page_info
 * label, which reads "current/total" over the whole comic. Downloaded pages land under
 * /temp/ndb/2/<id>/page_<n>, numbered from 0, which cached checks. The tests cover page turns, a
 * chapter jump, the ",dir" link variant that opens the chapter list, and an unknown comic whose
 * index cannot be loaded.
 */
package com.baidu.shucheng91.zone.ndbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melmemex.zhuishu.MainLooperWait.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** An ndaction:readcomic link reads an online comic page by page from the server stand-in (CartoonOnlineActivity). */
@RunWith(RobolectricTestRunner.class)
public class OnlineComicTest {
	private StubServer server;
	private Activity caller;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(new File("stubs/server/data")).start(0);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// With the Choreographer paused, frame callbacks run only as the main looper's clock moves
		// on, one frame per 16 ms.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}


	/** Runs the link as the web bridge hands it to NdAction, and returns the reader the action started. */
	static Intent runLink(Activity caller, String link) throws Exception {
		NdAction.ActionRequest request = NdAction.ActionRequest.parse(link);
		assertEquals(0, NdAction.create(caller, request.getType()).execute(request));
		Intent reader = shadowOf(caller).getNextStartedActivity();
		assertNotNull("no reader started for " + link, reader);
		return reader;
	}

	private CartoonOnlineActivity open(String id) throws Exception {
		// The same id goes into resId and id; the name is URL encoded, so the title shows as
		// "Harbour Cats".
		Intent reader = runLink(caller, "ndaction:readcomic(" + server.getBaseUrl()
				+ "Service/GetResourceData.aspx?qt=1005&resType=2&resId=" + id + "&id=" + id + "&name=Harbour%20Cats)");
		assertEquals(CartoonOnlineActivity.class.getName(), reader.getComponent().getClassName());
		return Robolectric.buildActivity(CartoonOnlineActivity.class, reader).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitForPage(CartoonOnlineActivity comic, String label) throws Exception {
		// Waits until page_info shows the label, then asserts it so that a timeout fails with the
		// label actually shown.
		waitFor(() -> label.equals(text(comic, R.id.page_info)));
		assertEquals(label, text(comic, R.id.page_info));
	}

	private static File cached(int page) {
		// Index 0 is the first page, so the label "1/4" corresponds to cached(0).
		return new File(FileResolver.getAbsolutePath("/temp/ndb/2/5001/page_" + page));
	}

	@Test
	public void showsFirstPageTurnsThePageAndOpensTheNextChapter() throws Exception {
		CartoonOnlineActivity comic = open("5001");
		waitForPage(comic, "1/4");
		assertTrue("page 1 downloaded", cached(0).isFile());
		assertEquals("Harbour Cats/Chapter 1 The Fish Market", text(comic, R.id.main_comic_topbar_title));
		// The centre image carries a PageTag under tag key -1000; its pageIndex counts from 0.
		assertEquals(0, ((CartoonOnlineActivity.PageTag) comic.centerImage.getTag(-1000)).pageIndex);

		comic.findViewById(R.id.jump_next).performClick();
		waitForPage(comic, "2/4");
		assertTrue("page 2 downloaded", cached(1).isFile());

		// The chapter list (a tap on the page) opens chapter 2 at its first page.
		comic.findViewById(R.id.main_comic_content).performClick();
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, list.getListView().getAdapter().getCount());
		// Item 1 is chapter 2. Chapter 1 covers pages 1 and 2 of 4, so chapter 2 opens at "3/4",
		// which is cached(2).
		shadowOf(list).clickOnItem(1);
		waitForPage(comic, "3/4");
		assertTrue("chapter 2 downloaded", cached(2).isFile());
		assertEquals("Harbour Cats/Chapter 2 The Lighthouse", text(comic, R.id.main_comic_topbar_title));

		// The last page is still in chapter 2.
		comic.findViewById(R.id.jump_next).performClick();
		waitForPage(comic, "4/4");
		assertEquals("Harbour Cats/Chapter 2 The Lighthouse", text(comic, R.id.main_comic_topbar_title));
	}

	@Test
	public void aDirLinkOpensTheChapterListOnceThePageIsShown() throws Exception {
		Intent reader = runLink(caller, "ndaction:readcomic(" + server.getBaseUrl()
				+ "Service/GetResourceData.aspx?qt=1005&resType=2&resId=5001&id=5001&name=Harbour%20Cats,dir)");
		CartoonOnlineActivity comic = Robolectric.buildActivity(CartoonOnlineActivity.class, reader).setup().get();
		waitForPage(comic, "1/4");
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("no chapter list", list);
		assertTrue(list.isShowing());
		assertEquals(2, list.getListView().getAdapter().getCount());
	}

	@Test
	public void unknownComicSaysTheListCouldNotBeLoaded() throws Exception {
		// Comic 5999 has no index on the server, so the reader shows
		// toast_msg_download_index_fail.
		CartoonOnlineActivity comic = open("5999");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(comic.getString(R.string.toast_msg_download_index_fail), ShadowToast.getTextOfLatestToast());
		assertFalse("the loading dialog is closed", comic.isDialogShowing());
		// Nothing was downloaded for the unknown comic, not even its first page.
		assertFalse("no page", new File(FileResolver.getAbsolutePath("/temp/ndb/2/5999/page_0")).exists());
	}
}
