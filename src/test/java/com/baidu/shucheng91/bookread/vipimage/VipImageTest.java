/*
 * Builds two text-like GIFs in a "vip" library folder before each test and opens them with the
 * same intent FileOpener starts. The tests then check VipImage's layout, touch, slideshow,
 * next-picture and missing-file handling. opened() captures the opener's intent, open() builds
 * VipImage from it and polls its loaded flag, and drag() and idle() drive input and the main
 * looper. VipImage's fields are read directly, so the tests need them visible to this package.
 */
package com.baidu.shucheng91.bookread.vipimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.shucheng91.bookread.picture.ViewImage;
import com.baidu.shucheng91.bookread.picture.ViewImageTest;
import com.baidu.shucheng91.browser.filebrowser.FileOpener;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The picture reader (VIP chapters as pictures of text), opened as the file browser opens a .gif:
 * it lays the picture out and shows it, its slideshow scrolls on by itself, and "next" goes on to
 * the next picture of the folder.
 */
@RunWith(RobolectricTestRunner.class)
public class VipImageTest {
	private File first;
	private File second;

	@Before
	public void twoPictures() throws Exception {
		// Registers the storage root with 100000 blocks, all free and available, so free-space
		// checks pass before the pictures are written.
		ShadowStatFs.registerStats(FileResolver.getStorageRoot(), 100000, 100000, 100000);
		File dir = new File(FileResolver.getLibraryPath(), "vip");
		dir.mkdirs();
		first = picture(new File(dir, "1.gif"));
		second = picture(new File(dir, "2.gif"));
	}

	@Test
	public void showsPictureAndSlideshowScrollsIt() throws Exception {
		VipImage vip = open(opened(first));
		assertEquals(60, vip.pageList.size()); // the picture's 60 lines, laid out anew
		// The page, laid out for the screen's height, has the window to itself: no action bar.
		assertEquals(vip.screenHeight, vip.findViewById(android.R.id.content).getHeight());
		// Pulling down at the top offers the previous picture in the head bar.
		drag(vip, 100, 150);
		assertEquals(View.VISIBLE, vip.hintHead.getVisibility());
		shadowOf(vip).clickMenuItem(1); // "Slideshow"
		// The slideshow moves the page on by itself (one step about every 3 s), which hides the bar.
		for (int i = 0; i < 50 && vip.hintHead.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(100);
			idle();
		}
		// The loop gives up after 50 rounds of 100 ms real sleep plus 100 ms of looper time, so a
		// slideshow that never moves fails here rather than hanging.
		assertEquals(View.GONE, vip.hintHead.getVisibility());
		shadowOf(vip).clickMenuItem(1); // "Stop slideshow"
		assertFalse(vip.slideshowRunning);
	}

	@Test
	public void nextGoesToFollowingPictureUntilTheLast() throws Exception {
		VipImage vip = open(opened(first));
		// The reader does not show the next picture itself: it starts TransferNextOrPrevImage and
		// finishes, and that hop then starts VipImage again for 2.gif.
		vip.toolbar.findViewById(R.id.vip_menu_item_3).performClick(); // next
		Intent transfer = shadowOf(vip).getNextStartedActivity();
		assertEquals(TransferNextOrPrevImage.class.getName(), transfer.getComponent().getClassName());
		assertTrue(vip.isFinishing());
		Activity hop = Robolectric.buildActivity(TransferNextOrPrevImage.class, transfer).setup().get();
		vip = open(shadowOf(hop).getNextStartedActivity());
		assertEquals(second.getAbsolutePath(), vip.currentPath);
		assertEquals(60, vip.pageList.size());
		vip.toolbar.findViewById(R.id.vip_menu_item_3).performClick();
		idle();
		// 2.gif is the last file in the folder, so the same button now shows the last-picture
		// toast.
		assertEquals(vip.getString(R.string.vipImage_label_lastVipPicAlready), ShadowToast.getTextOfLatestToast());
		// The menu's zoom viewer opens on the picture being viewed.
		shadowOf(vip).clickMenuItem(2);
		idle();
		ViewImage viewer = Robolectric.buildActivity(ViewImage.class, shadowOf(vip).getNextStartedActivity()).setup().get();
		// The title reads position/count, two spaces, then the file name, and 2.gif is the second
		// of the folder's two pictures.
		assertEquals("2/2  2.gif", ViewImageTest.title(viewer));

		// A picture that is gone is refused.
		VipImage gone = Robolectric.buildActivity(VipImage.class,
				new Intent().putExtra("absolutePath", first.getAbsolutePath() + ".x")).setup().get();
		// This reader comes from a bare intent naming a file that does not exist, not from the
		// opener; idle lets its refusal run before the checks.
		idle();
		assertTrue(gone.isFinishing());
		assertEquals(gone.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
	}

	/** The intent the file browser's opener starts for the picture. */
	private static Intent opened(File picture) {
		Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
		FileOpener.create(browser).openFile(picture);
		Intent intent = shadowOf(browser).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	private static VipImage open(Intent intent) throws Exception {
		// Fails at once if the intent was routed to another screen, so callers can pass whatever
		// the opener started.
		assertEquals(VipImage.class.getName(), intent.getComponent().getClassName());
		VipImage vip = Robolectric.buildActivity(VipImage.class, intent).setup().get();
		// Each round sleeps 20 ms of real time, for work on other threads, then runs 100 ms of the
		// looper; 200 rounds cap the sleeping at about 4 s.
		for (int i = 0; i < 200 && !vip.loaded; i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(vip.loaded);
		return vip;
	}

	private static void drag(VipImage vip, float fromY, float toY) {
		// All three events share one timestamp, and the 50 px move from y=100 to y=150 goes
		// downward.
		long t = SystemClock.uptimeMillis();
		vip.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		vip.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, toY, 0));
		vip.imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, toY, 0));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A picture of text: white, with 60 black "lines" 8 pixels high. */
	private static File picture(File file) throws Exception {
		// The height is 60 × 24 + 10 = 1450 px. Line i spans y = 10 + 24i to 18 + 24i, so the last
		// line ends at 1434 and lines are 16 white pixels apart.
		BufferedImage image = new BufferedImage(100, 60 * 24 + 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.BLACK);
		for (int i = 0; i < 60; i++) {
			g.fillRect(5, 10 + i * 24, 90, 8);
		}
		g.dispose();
		ImageIO.write(image, "gif", file);
		return file;
	}
}
