/*
 * Drives ndaction:readonline links end to end against a StubServer that serves the stub data
 * directory. runLink builds the link, checks that NdAction creates a ReadOnlineNdAction and that
 * execute returns 0. The download then runs off the main thread, so waitFor polls while idling the
 * main looper until the reader intent or a dialog appears. waitForReader and text check the
 * started TextViewerActivity and the cached chapter file it was given. The purchase test walks the
 * pay dialogs with tapInNewDialog and tap, and checks the server's billing log and paid state.
 */
package com.baidu.shucheng91.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** An ndaction:readonline link reads an online novel from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReadOnlineNdActionTest {
	private StubServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(new File("stubs/server/data"));
		// Port 0 lets the server take any free port; getBaseUrl then carries that port into every
		// link.
		server.start(0);
		// The storage the chapter cache needs room on (a device has free space; Robolectric reports none).
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// setup() takes the activity to resumed, so the actions can start activities and show
		// dialogs from it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Polls at most 250 times with 20 ms sleeps, about 5 seconds in all, and idles the main looper
	 * each round so callbacks posted by background work run. It returns quietly on timeout, so
	 * every caller asserts the outcome afterwards.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void runLink(long bookId, int chapter) throws Exception {
		// For book 1002 and chapter 1 the argument is
		// <base>service/NovelPay.aspx?qt=1007&bookid=1002,1, with the chapter after the comma
		// inside the parentheses.
		String link = "ndaction:readonline(" + server.getBaseUrl() + "service/NovelPay.aspx?qt=1007&bookid=" + bookId + "," + chapter + ")";
		NdAction.ActionRequest request = NdAction.ActionRequest.parse(link);
		NdAction action = NdAction.create(activity, request.getType());
		assertTrue(action instanceof ReadOnlineNdAction);
		assertEquals(0, action.execute(request));
	}

	private Intent waitForReader() throws Exception {
		// peek leaves the intent in place; getNextStartedActivity below then consumes it, so a
		// later check for "nothing started" sees an empty queue.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertNotNull("reader not started", reader);
		assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		return reader;
	}

	private static String text(Intent reader) throws Exception {
		// The reader receives the cached chapter's location in the absolutePath extra.
		File chapter = new File(reader.getStringExtra("absolutePath"));
		assertTrue(chapter + " cached", chapter.isFile());
		return new String(Files.readAllBytes(chapter.toPath()), StandardCharsets.UTF_8);
	}

	/** Waits for a new dialog and taps its button. */
	private static void tapInNewDialog(Dialog previous, String button) throws Exception {
		// Comparing with previous makes the wait end only on a newly shown dialog and not on the
		// one already tapped; pass null for the first dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(button, tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the first view in v's tree that shows the text; false when none does. */
	public static boolean tap(View v, String text) {
		// The search is depth first and stops at the first match; contentEquals compares the
		// characters of the view's CharSequence with the label.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (tap(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void readOnlineFetchesCachesAndOpensTheChapter() throws Exception {
		runLink(1002, 1);
		Intent reader = waitForReader();
		assertTrue(text(reader).contains("Inspector Vale did not believe in faces under ice."));
		assertEquals("1002", reader.getStringExtra("bookID"));
	}

	@Test
	public void boughtChapterEndsUnpaidWithItsDialogUntilMarkedPaid() throws Exception {
		runLink(1001, 3);
		tapInNewDialog(null, "Pay");
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The purchase must reach the server before the failure dialog is dismissed, or the
		// billing log could still be empty.
		waitFor(() -> !server.billingRequests().isEmpty());
		tapInNewDialog(confirm, "Close"); // "Payment failed." with "Recharge now"
		// Exactly one purchase request, for chapter id 1001004, was recorded.
		assertEquals("[purchase 1001004]", server.billingRequests().toString());
		assertFalse(server.isPaid(1001, 1001004));
		assertNull("reader opened for an unpaid chapter", shadowOf(activity).getNextStartedActivity());

		// Once the server marks the chapter paid, the same link goes straight to the reader
		// without any dialog.
		server.markPaid(1001, 1001004);
		runLink(1001, 3);
		assertTrue(text(waitForReader()).contains("Morning brought a boat with no one in it."));
	}
}
