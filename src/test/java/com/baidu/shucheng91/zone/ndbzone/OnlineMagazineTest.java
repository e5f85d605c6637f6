/*
 * Opens online magazines through ndaction:readmag links, with resType 3, and drives
 * MagazineOnlineActivity against a StubServer. open reuses OnlineComicTest.runLink, then builds
 * the reader from the intent it returns. Each downloaded page /temp/ndb/3/<id>/page_<n> is
 * unpacked into a sibling page_<n>.d directory holding p.png and page.txt. The thumbnail view's
 * page data shows which picture is on screen. The tests turn pages with the volume-down key, hit
 * the last-page limit, and apply an effect and orientation chosen in EffectActivity.
 */
package com.baidu.shucheng91.zone.ndbzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melmemex.zhuishu.MainLooperWait.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.baidu.shucheng91.bookread.ndb.EffectActivity;
import com.baidu.shucheng91.bookread.ndb.ReaderEffectSettingsTest;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** An ndaction:readmag link reads an online magazine page by page from the server stand-in (MagazineOnlineActivity). */
@RunWith(RobolectricTestRunner.class)
public class OnlineMagazineTest {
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

	private MagazineOnlineActivity open(String id) throws Exception {
		Intent reader = OnlineComicTest.runLink(caller, "ndaction:readmag(" + server.getBaseUrl()
				+ "Service/GetResourceData.aspx?qt=1005&resType=3&resId=" + id + "&id=" + id + "&name=Tide%20Monthly)");
		assertEquals(MagazineOnlineActivity.class.getName(), reader.getComponent().getClassName());
		return Robolectric.buildActivity(MagazineOnlineActivity.class, reader).setup().get();
	}

	/** The page the thumbnail view shows: its picture, unpacked from the downloaded page. */
	private static String shownPicture(MagazineOnlineActivity mag) {
		return mag.thumbView.getPageData() == null ? "" : mag.thumbView.getPageData().getImagePath();
	}

	@Test
	public void showsFirstPageAndTurnsToTheNext() throws Exception {
		MagazineOnlineActivity mag = open("5002");
		String page0 = FileResolver.getAbsolutePath("/temp/ndb/3/5002/page_0");
		waitFor(() -> shownPicture(mag).equals(page0 + ".d/p.png"));
		assertEquals(page0 + ".d/p.png", shownPicture(mag));
		assertEquals(0, mag.currentPage);
		assertEquals(2, mag.pageCount);
		assertEquals("Tide Monthly", ((TextView) mag.findViewById(R.id.name_label)).getText().toString());

		// Volume down turns to the next page; page 1 has to be downloaded and unpacked before
		// currentPage changes.
		mag.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		String page1 = FileResolver.getAbsolutePath("/temp/ndb/3/5002/page_1");
		waitFor(() -> mag.currentPage == 1);
		assertEquals(page1 + ".d/p.png", shownPicture(mag));
		assertTrue("page text unpacked", new File(page1 + ".d/page.txt").isFile());

		// At index 1 of pageCount 2 there is no next page: the last_page toast appears and
		// currentPage stays 1.
		mag.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(mag.getString(R.string.last_page), ShadowToast.getTextOfLatestToast());
		assertEquals(1, mag.currentPage);
	}

	@Test
	public void appliesEffectAndOrientationChosenInSettings() throws Exception {
		MagazineOnlineActivity mag = open("5002");
		// Waits for both the page count and a shown picture, so settings are opened on a loaded
		// magazine.
		waitFor(() -> mag.pageCount == 2 && !shownPicture(mag).isEmpty());
		// This menu item starts EffectActivity for a result; the settings screen is built from the
		// recorded intent.
		mag.findViewById(R.id.text_menu_item_3).performClick();
		ShadowActivity.IntentForResult started = shadowOf(mag).getNextStartedActivityForResult();
		assertEquals(EffectActivity.class.getName(), started.intent.getComponent().getClassName());
		EffectActivity settings = Robolectric.buildActivity(EffectActivity.class, started.intent).setup().get();
		ReaderEffectSettingsTest.pick(settings, R.id.effect_first_row, 1); // slide
		ReaderEffectSettingsTest.pick(settings, R.id.effect_second_row, 2); // landscape
		settings.findViewById(R.id.effect_done).performClick();
		// Robolectric does not route results between hand-built activities, so the settings'
		// result code is delivered to the magazine here, with no data.
		shadowOf(mag).receiveResult(started.intent, shadowOf(settings).getResultCode(), null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mag.getRequestedOrientation());

		mag.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		waitFor(() -> mag.currentPage == 1);
		// The slide effect animates the page container with a TranslateAnimation when the page
		// turns.
		assertTrue("page slides in", mag.thumbContainer.getAnimation() instanceof TranslateAnimation);
	}
}
