/*
 * Starts the app from MainActivity under Robolectric with native graphics and waits for the shelf
 * fragment. It checks that tab 0 is shown and the splash is not visible, saves a PNG of the
 * screen, then clicks the three tab buttons in turn. assertTabShown compares the activity's
 * selected tab with the fragments named in MainActivity.TAB_TAGS, only one of which may be shown.
 */
package com.fenlatra.lite.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.baidu.shucheng91.ApplicationInit;
import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The app starts as Android starts it: ApplicationInit, then the launcher MainActivity through its
 * splash to the main screen with the shelf tab; the three tabs switch. Saves the screen as
 * target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void startsToMainScreenAndTabsSwitch() throws Exception {
		assertNotNull(ApplicationInit.appContext);
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/baidubooks";
		// The app's root folder must sit directly under external storage, and its temp folder must
		// already exist after app init.
		assertEquals(root, FileResolver.getRootDir());
		assertTrue(new File(FileResolver.resolvePath("temp/")).isDirectory());

		// Frames are drawn as the clock moves, one per 16 ms, as on a device: the loading
		// animations then cannot keep the looper busy for ever.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls up to 100 rounds of a 50 ms sleep and 500 ms of looper time until the shelf
		// fragment exists. There is no assert here, so a timeout shows up as a failure in
		// assertTabShown.
		for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentByTag("follow") == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// Ten more seconds of looper time let the splash finish and the tabs settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTabShown(activity, 0);
		assertFalse(activity.getSupportFragmentManager().findFragmentByTag("splash") != null
				&& activity.getSupportFragmentManager().findFragmentByTag("splash").isVisible());
		saveScreen(activity, new File("target/screenshots/main.png"));

		// Parallel arrays: tab_discover should show tab 1, tab_mine tab 2 and tab_follow tab 0,
		// which ends the test on the tab it began with.
		int[] buttons = { R.id.tab_discover, R.id.tab_mine, R.id.tab_follow };
		int[] tabs = { 1, 2, 0 };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTabShown(activity, tabs[i]);
		}
	}

	/**
	 * Every tab fragment must exist, and only the one at index may be not hidden.
	 */
	private static void assertTabShown(MainActivity activity, int index) {
		assertEquals(index, activity.getSelectedTab());
		for (int i = 0; i < MainActivity.TAB_TAGS.length; i++) {
			Fragment tab = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_TAGS[i]);
			assertNotNull(MainActivity.TAB_TAGS[i], tab);
			assertEquals(MainActivity.TAB_TAGS[i], i == index, !tab.isHidden());
		}
	}

	private static void saveScreen(MainActivity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Math.max keeps the bitmap at least 1x1 when the decor view has no size yet.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			// compress returns false when it fails, which fails the test.
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
	}
}
