/*
 * Checks PtlTimerNotifyReceiver in two ways. The package manager must resolve the timer action to
 * this receiver class from the manifest. Calling onReceive directly must post exactly one
 * notification carrying the message, and its content intent must start MainActivity. A second
 * broadcast without the "index" extra must post nothing; the first notification is cancelled
 * beforehand so the count reflects only that call.
 */
package com.fenlatra.lite.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenlatra.lite.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The timer alarm posts a notification whose tap opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PtlTimerNotifyReceiverTest {

	@Test
	public void timerNotificationOpensMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The timer alarm's broadcast, delivered to the receiver the manifest declares for it.
		boolean declared = false;
		// Restricting the intent to the app's package limits the query to receivers this app
		// declares.
		for (android.content.pm.ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(
				new Intent("com.fenlatra.lite.action.PTL_TIMER_NOTIFY").setPackage(app.getPackageName()), 0)) {
			// The OR keeps the flag true once any resolved receiver matches, without stopping the
			// loop early.
			declared |= PtlTimerNotifyReceiver.class.getName().equals(r.activityInfo.name);
		}
		assertTrue(declared);
		PtlTimerNotifyReceiver receiver = new PtlTimerNotifyReceiver();
		receiver.onReceive(app, new Intent("com.fenlatra.lite.action.PTL_TIMER_NOTIFY")
				.putExtra("index", 2).putExtra("messages", new String[] { "Time to read" }));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Time to read", shadowOf(n).getContentText().toString());

		// Sending the PendingIntent starts the activity; Robolectric records it on the
		// application, read after idling the looper.
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

		// Without an index nothing is posted.
		nm.cancelAll();
		// The zero count below is meaningful only because cancelAll removed the first
		// notification.
		receiver.onReceive(app, new Intent("com.fenlatra.lite.action.PTL_TIMER_NOTIFY")
				.putExtra("messages", new String[] { "x" }));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}
