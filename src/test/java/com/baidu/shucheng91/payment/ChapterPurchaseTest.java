/*
 * Checks that paid chapters are never read or billed when the buyer refuses or the payment fails.
 * Each test starts a stub server, gives external storage space figures and uses a plain activity
 * to start links. Dialogs are found with newDialog and clicked by their button text with tap. text
 * flattens a dialog's visible texts so label checks can use contains. settle runs the looper for a
 * while so that a reader or billing call started by mistake would show up before the asserts. The
 * server records billing requests and paid chapters, so the tests can check that nothing was
 * bought.
 */
package com.baidu.shucheng91.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melmemex.zhuishu.MainLooperWait.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.shucheng91.bookread.ndb.magazine.MagazineInfo;
import com.baidu.shucheng91.browser.filebrowser.FileBrowserTest;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.ndaction.ReadOnlineNdActionTest;
import com.baidu.shucheng91.zone.ndbzone.NdbType1OnlineActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.shucheng.bookread.text.TextViewerActivityTest;
import com.melmemex.zhuishu.R;
import com.melmemex.zhuishu.stubserver.StubServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Buying paid content: a refused or failed payment leaves it unread (markPaid then reads: ReadOnlineNdActionTest). */
@RunWith(RobolectricTestRunner.class)
public class ChapterPurchaseTest {
	private StubServer server;
	private Activity caller;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(new File("stubs/server/data")).start(0);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}


	/** Gives a wrongly started fetch half a second to show. */
	private static void settle() throws InterruptedException {
		// 25 rounds of 20 ms real sleep, each advancing the looper 40 ms. Background work gets
		// half a second of real time, and posted work sees a full second.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		}
	}

	/** Waits for a new showing dialog and returns it. */
	private static Dialog newDialog(Dialog previous) throws InterruptedException {
		// Passing null accepts the first dialog. Otherwise a dialog counts only if it differs from
		// the one before and is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("no new dialog", d != previous && d.isShowing());
		return d;
	}

	private static void tap(Dialog d, String button) {
		// The button is found by its visible text anywhere under the decor view. Idling afterwards
		// runs the click's handlers before the next check.
		assertTrue(button, ReadOnlineNdActionTest.tap(d.getWindow().getDecorView(), button));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refusingThePayDialogLeavesTheChapterUnreadAndAsksAgainNextTime() throws Exception {
		String link = "ndaction:readonline(" + server.getBaseUrl() + "service/NovelPay.aspx?qt=1007&bookid=1001,3)";
		NdAction.ActionRequest request = NdAction.ActionRequest.parse(link);
		// The action returns 0 when it accepts the link.
		assertEquals(0, NdAction.create(caller, request.getType()).execute(request));
		Dialog pay = newDialog(null);
		// The "|" prefix matches only a text that begins with the pay label.
		assertTrue(text(pay).contains("|" + caller.getString(R.string.button_pay)));
		tap(pay, caller.getString(R.string.cancel));
		settle();
		// Getting no next activity means the reader was never started for the refused chapter.
		assertNull("reader opened for a refused chapter", shadowOf(caller).getNextStartedActivity());

		// Refusing does not turn later attempts into silent purchases: the dialog comes again.
		assertEquals(0, NdAction.create(caller, request.getType()).execute(request));
		Dialog again = newDialog(pay);
		assertTrue(text(again).contains("|" + caller.getString(R.string.button_pay)));
		// The back key is the second way to refuse; it must leave the same outcome as cancel.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		assertNull(shadowOf(caller).getNextStartedActivity());
		// The empty list and the unpaid chapter 1001004 show that no billing call reached the
		// server.
		assertEquals("[]", server.billingRequests().toString());
		assertFalse(server.isPaid(1001, 1001004));
	}

	@Test
	public void pagingIntoAnUnpaidChapterOffersItAndCancelLeavesTheReaderOnItsChapter() throws Exception {
		new TextViewerActivityTest().frames();
		NdAction.ActionRequest request = NdAction.ActionRequest.parse("ndaction:readonline(" + server.getBaseUrl()
				+ "service/NovelPay.aspx?qt=1007&bookid=1001,2)");
		assertEquals(0, NdAction.create(caller, request.getType()).execute(request));
		// Peeking leaves the intent in place for getNextStartedActivity below.
		waitFor(() -> shadowOf(caller).peekNextStartedActivity() != null);
		TextViewerActivity reader = TextViewerActivityTest.open(shadowOf(caller).getNextStartedActivity());
		TextView chapter = (TextView) reader.findViewById(R.id.name_label);
		String title = chapter.getText().toString();
		// Volume-down past the free chapter's end: the paid next one is offered as its link offers it.
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		Dialog pay = newDialog(null);
		assertTrue(text(pay), text(pay).contains("|" + caller.getString(R.string.button_pay)));
		tap(pay, caller.getString(R.string.cancel));
		settle();
		assertNull(shadowOf(reader).getNextStartedActivity());
		assertFalse(reader.isFinishing());
		// An unchanged chapter title means the reader stayed on the free chapter.
		assertEquals(title, chapter.getText().toString());
		assertEquals("[]", server.billingRequests().toString());
	}

	/** The hint the online list's last chapter carries (NdbType1OnlineActivity), started as its reader asks for the next one. */
	private PurchaseHintActivity openHint(Activity reader) throws Exception {
		NdbType1OnlineActivity.startChapter(reader, reader.getIntent(), 2, 0);
		ShadowActivity.IntentForResult hint = shadowOf(reader).getNextStartedActivityForResult();
		// Request code 4101 and the PurchaseHintActivity component identify the hint start.
		assertEquals(4101, hint.requestCode);
		assertEquals(PurchaseHintActivity.class.getName(), hint.intent.getComponent().getClassName());
		// Consuming the plain copy keeps it from failing the later check that the reader started
		// nothing.
		shadowOf(reader).getNextStartedActivity(); // the same start, in the plain list
		return Robolectric.buildActivity(PurchaseHintActivity.class, hint.intent).setup().get();
	}

	@Test
	public void lastChapterOfAPricedBookOffersThePurchaseHintWhichEndsUnpaid() throws Exception {
		server.markPaid(1001, 1001004); // the last chapter itself is bought; the book is priced
		MagazineInfo info = new MagazineInfo();
		info.setId("1001");
		info.setName("The Lantern Keeper");
		Bundle extras = new Bundle();
		extras.putSerializable("magazine", info);
		extras.putString("key_primeval_url", "ndaction:readbook(" + server.getBaseUrl()
				+ "Service/GetResourceData.aspx?qt=1005&resType=1&resId=1001)");
		NdbType1OnlineActivity.openChapter(caller, extras);
		// The list starts for a result and also appears as a plain start, which the next line
		// discards.
		Intent listIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).getNextStartedActivity();
		NdbType1OnlineActivity screen = Robolectric.buildActivity(NdbType1OnlineActivity.class, listIntent).setup().get();
		ListView[] list = new ListView[1];
		// The one-element array lets the lambda store the found list; the wait lasts until all 4
		// chapters are loaded.
		waitFor(() -> (list[0] = FileBrowserTest.findList(screen.getWindow().getDecorView())) != null
				&& list[0].getAdapter().getCount() == 4);
		// Position 3 is the fourth and last chapter.
		list[0].performItemClick(null, 3, 3);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent readerIntent = shadowOf(screen).getNextStartedActivity();
		assertEquals(TextViewerActivity.class.getName(), readerIntent.getComponent().getClassName());
		assertTrue(readerIntent.getBooleanExtra("key_purchase_hint", false));
		assertEquals(caller.getString(R.string.purchase_tip), readerIntent.getStringExtra("next_chapter"));
		// A plain Activity with the reader intent is enough here, because openHint uses only its
		// intent and its record of started activities.
		Activity reader = Robolectric.buildActivity(Activity.class, readerIntent).setup().get();

		PurchaseHintActivity refused = openHint(reader);
		Dialog hint = newDialog(null);
		assertTrue(text(hint), text(hint).contains("|A girl inherits the last lighthouse"));
		tap(hint, caller.getString(R.string.cancel));
		// Cancel finishes the hint with RESULT_CANCELED, which tells the reader that nothing was
		// bought.
		assertTrue(refused.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());

		PurchaseHintActivity failed = openHint(reader);
		Dialog second = newDialog(hint);
		tap(second, caller.getString(R.string.button_pay));
		Dialog confirm = newDialog(second); // the coin payment's own confirmation
		tap(confirm, caller.getString(R.string.button_pay));
		waitFor(failed::isFinishing); // the server sells no such item: the payment fails
		assertTrue(failed.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
		// Even after the failed payment, the reader starts nothing.
		assertNull(shadowOf(reader).getNextStartedActivity());
	}

	/** The texts of a dialog, each after a "|". */
	private static String text(Dialog d) {
		return text(d.getWindow().getDecorView());
	}

	private static String text(View v) {
		// Only shown TextViews add a part. Children follow depth first in child order, so the
		// parts read in layout order.
		StringBuilder sb = new StringBuilder(v instanceof TextView && v.isShown() ? "|" + ((TextView) v).getText() : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
