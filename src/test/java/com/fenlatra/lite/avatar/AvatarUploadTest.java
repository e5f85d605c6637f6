/*
 * Drives the avatar change on the web Mine page inside ShopDetailActivity against a StubServer.
 * Setup points UrlBuilder at the server, logs in so a user record exists, loads the page, and
 * fetches the UserAccess object the page's JavaScript calls. choose and answer then play the
 * picker, camera, gallery and crop activities by hand: each receives a result and reports the next
 * activity started for a result. A successful crop ends in an upload on a background thread, a
 * stored image URL and an ALL_WEBVIEW_REFRESH broadcast; a cancel at any step leaves the record
 * unchanged.
 */
package com.fenlatra.lite.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.crypto.DesEncryptor;
import com.fenlatra.lite.login.LoginApi;
import com.fenlatra.lite.login.LoginInfo;
import com.fenlatra.lite.ui.shop.ShopDetailActivity;
import com.fenlatra.lite.url.UrlBuilder;
import com.fenlatra.lite.webkit.js.UserAccess;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The Mine page's "change avatar": pick, crop, upload (10103) to the server stand-in, refresh. */
@RunWith(RobolectricTestRunner.class)
public class AvatarUploadTest {
	private StubServer server;
	private ShopDetailActivity page;
	private UserAccess user;

	@Before
	public void openMinePage() throws Exception {
		server = new StubServer(new File("stubs/server/data")).start(0);
		// Protocol URLs built after this go to the stub API, so login and upload reach it.
		UrlBuilder.setBaseUrl(server.getApiUrl());
		// The password is sent DES-encrypted; a successful login stores the user record that
		// getuserinfo and the upload read.
		assertTrue(LoginApi.login(RuntimeEnvironment.getApplication(),
				new LoginInfo("reader", DesEncryptor.encryptToString("secret123"))).result);
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class);
		intent.putExtra("url", server.getBaseUrl() + "web/mine.html");
		page = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
		// Gives the page a second of main looper time to load before its WebView is searched.
		settle(1000);
		// The JavaScript object is registered under its simple class name, the same name the page
		// script uses.
		user = (UserAccess) shadowOf(find(page.getWindow().getDecorView(), WebView.class))
				.getJavascriptInterface(UserAccess.class.getSimpleName());
	}

	@After
	public void stopServer() {
		server.stop();
		// Clearing the base URL keeps later tests from building URLs for the stopped server.
		UrlBuilder.setBaseUrl(null);
	}

	private static void settle(long millis) {
		// idleFor moves the main looper's clock forward, running due tasks and, with the
		// Choreographer paused, the frames in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Depth-first search that returns the first view of the type, checking a parent before its
	 * children; null when none matches.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** "Change avatar" on the page, then the picker's item (0 camera, 1 gallery); returns what it started. */
	private IntentForResult choose(int item) {
		user.editimg();
		settle(20);
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView list = find(picker.getWindow().getDecorView(), ListView.class);
		// The click uses the adapter's own view for the item, as a real tap would deliver it.
		list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
		settle(20);
		// Null when the choice started nothing for a result.
		return shadowOf(page).getNextStartedActivityForResult();
	}

	private IntentForResult answer(IntentForResult request, int resultCode, Intent data) {
		shadowOf(page).receiveResult(request.intent, resultCode, data);
		settle(20);
		// A null return means the result ended the flow without starting another step.
		return shadowOf(page).getNextStartedActivityForResult();
	}

	private static boolean refreshSent() {
		// Scans every broadcast the application has sent so far, so one refresh anywhere in the
		// test counts.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.fenlatra.lite.ALL_WEBVIEW_REFRESH".equals(sent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void galleryPictureIsCroppedUploadedAndThePageRefreshed() throws Exception {
		JSONObject shown = new JSONObject(user.getuserinfo());
		assertEquals("the login reply's avatar (none yet)", "", shown.optString("ImagePath"));
		assertEquals("the login reply's gender", "0", shown.optString("Sexy"));
		IntentForResult pick = choose(1);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		IntentForResult crop = answer(pick, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		// The crop is asked for a 200-pixel-wide output, which matches the 200 by 200 bitmap
		// returned below.
		assertEquals(200, crop.intent.getIntExtra("outputX", 0));

		Bitmap square = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.RED);
		answer(crop, Activity.RESULT_OK, new Intent().putExtra("data", square));
		// The upload runs in the background: polls up to 250 times, 20 ms apart, advancing the
		// looper each round.
		for (int i = 0; i < 250 && !refreshSent(); i++) {
			Thread.sleep(20);
			settle(20);
		}
		assertTrue("page refresh after the upload", refreshSent());
		String url = RecordCacheOps.getRecord().getImagePath();
		// The server stores the upload under upload/avatar/, and the new URL is saved in the user
		// record.
		assertTrue(url, url.startsWith(server.getBaseUrl() + "upload/avatar/"));
		assertEquals(url, new JSONObject(user.getuserinfo()).getString("ImagePath"));
		try (InputStream in = new URL(url).openStream()) { // the server keeps the JPEG the app wrote
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
	}

	@Test
	public void cancelledCameraPickOrCropUploadsNothing() throws Exception {
		String before = RecordCacheOps.getRecord().getImagePath();
		IntentForResult camera = choose(0);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// The camera is given an output Uri to write the photo to.
		Uri photo = camera.intent.getParcelableExtra("output");
		// Deleting the file makes the cancelled camera leave no photo, so nothing is sent to crop.
		new File(photo.getPath()).delete(); // the camera wrote no photo
		assertNull("no photo taken, nothing to crop", answer(camera, Activity.RESULT_CANCELED, null));

		assertNull("nothing picked", answer(choose(1), Activity.RESULT_CANCELED, null));

		IntentForResult crop = answer(choose(1), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		answer(crop, Activity.RESULT_CANCELED, null);
		// A full second of looper time would let any upload finish and broadcast, so the checks
		// below are meaningful.
		settle(1000);
		assertFalse(refreshSent());
		assertEquals(before, RecordCacheOps.getRecord().getImagePath());
	}
}
