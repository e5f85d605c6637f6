package com.fenlatra.lite.ui.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melmemex.zhuishu.MainLooperWait.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.fenlatra.lite.ui.main.MainActivity;
import com.fenlatra.lite.ui.shop.ShopDetailActivity;
import com.fenlatra.lite.url.UrlBuilder;
import com.melmemex.shucheng.bookread.chaptercache.BdlChapterStore;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivityTest;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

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
	private static final int[] SLOTS = { R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5, R.id.layout6 };
	private StubServer server;
	private String bookUrl;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(new File("stubs/server/data")).start(0);
		UrlBuilder.setBaseUrl(server.getApiUrl());
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		bookUrl = server.getBaseUrl() + "web/detail.html?bookid=1002";
		// River of Glass (1002) is read online: its chapter list stored, as the reader has it
		FutureTask<Object> read = new FutureTask<Object>(new BdlChapterStore("1002", "1")::appendChapters);
		new Thread(read).start();
		waitFor(read::isDone);
		read.get(1, TimeUnit.SECONDS);
	}

	@After
	public void tearDown() {
		server.stop();
		UrlBuilder.setBaseUrl(null);
	}


	/** The end screen of the book, with the extras it reads. */
	private EndRecommendActivity finishBook() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndRecommendActivity.class)
				.putExtra("BookId", "1002").putExtra("BookName", "River of Glass").putExtra("SiteId", "1")
				.putExtra("BookUrl", bookUrl);
		return Robolectric.buildActivity(EndRecommendActivity.class, intent).setup().get();
	}

	private static String names(Activity activity) {
		StringBuilder names = new StringBuilder();
		for (int slot : SLOTS) {
			names.append(((TextView) activity.findViewById(slot).findViewById(R.id.name)).getText()).append('|');
		}
		return names.toString();
	}

	@Test
	public void pagingPastTheLastChapterListsBooksToReadNextAndDiscoverLeavesTheReader() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Activity shop = Robolectric.buildActivity(Activity.class).setup().get(); // the book's last chapter read online
		NdAction.ActionRequest link = NdAction.ActionRequest.parse("ndaction:readonline(" + server.getBaseUrl()
				+ "service/NovelPay.aspx?qt=1007&bookid=1002,2)");
		assertEquals(0, NdAction.create(shop, link.getType()).execute(link));
		waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null);
		TextViewerActivity reader = TextViewerActivityTest.open(shadowOf(shop).getNextStartedActivity());
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null);
		Intent end = shadowOf(reader).getNextStartedActivity();
		assertEquals(EndRecommendActivity.class.getName(), end.getComponent().getClassName());
		EndRecommendActivity activity = Robolectric.buildActivity(EndRecommendActivity.class, end).setup().get();
		waitFor(() -> names(activity).length() > SLOTS.length);
		// the other books, most followed first; the finished book is not among them
		assertEquals("The Orchard Letters|The Lantern Keeper|Small Engines||||", names(activity));

		activity.findViewById(R.id.layout2).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + "web/detail.html?bookid=1001", detail.getStringExtra("url"));
		activity.findViewById(R.id.layout5).performClick(); // an empty slot opens nothing
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(reader).receiveResult(end, Activity.RESULT_CANCELED, null); // back: still reading
		assertFalse(reader.isFinishing());
		activity.findViewById(R.id.goto_discover).performClick();
		shadowOf(reader).receiveResult(end, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		Intent main = shadowOf(reader).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("goto_discover", false));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
		assertTrue(reader.isFinishing());
	}

	@Test
	public void withoutAnAnswerSlotsStayEmptyAndDiscoverButtonReturnsToTheStore() throws Exception {
		server.stop();
		EndRecommendActivity activity = finishBook();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.lite_server_exception), ShadowToast.getTextOfLatestToast());
		assertEquals("||||||", names(activity));
		activity.findViewById(R.id.layout1).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.goto_discover).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("goto_discover", false));
	}
}
