/*
 * Robolectric tests that start the screen with a hand-built intent carrying the extras the WeChat
 * SDK reads, run the main looper, and check what the screen did: which activity it started,
 * whether it finished, and which toast it showed. The _wxapi_command_type extra picks how the
 * request is handled.
 */
package com.melmemex.zhuishu.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screen WeChat opens with a request: it opens the app, or shows the message's extra info. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	private static WXEntryActivity open(Intent request) {
		WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, request).setup().get();
		// Running the looper lets any work the screen posted in onCreate, such as a toast or a
		// finish, happen before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void getMessageRequestOpensTheAppItself() {
		// With command type 3, the screen must start the app's own launcher activity and then
		// finish.
		WXEntryActivity screen = open(new Intent().putExtra("_wxapi_command_type", 3));
		Intent started = shadowOf(screen).getNextStartedActivity();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(launcher.getComponent(), started.getComponent());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void showMessageToastsExtInfoOnlyForAnAppMessage() {
		open(new Intent().putExtra("_wxapi_command_type", 4));
		// Without _wxappextendobject_extInfo no toast is shown. A toast appears only once the
		// extra is present, carrying its text unchanged.
		assertNull(ShadowToast.getTextOfLatestToast());
		open(new Intent().putExtra("_wxapi_command_type", 4).putExtra("_wxappextendobject_extInfo", "book=1002"));
		assertEquals("book=1002", ShadowToast.getTextOfLatestToast());
	}
}
