/*
 * Robolectric tests of PushMessageReceiver: each push SDK action is handed straight to onReceive,
 * and the matching app broadcast is found among the broadcasts the application sent. The payload
 * of each broadcast is then written to a Parcel and read back, as another receiver would get it,
 * so the payload objects must survive parcelling. The events table pairs each SDK action with the
 * app action and the extra key its payload goes under.
 */
package com.melvirex.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.melvirex.lite.model.ClickInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push event delivered the way the Frontia push SDK delivers it (a broadcast to the receiver of
 * the manifest) is passed on inside the app as its own broadcast with the event's payload.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Delivers the push event to the manifest's receiver; returns the app's broadcast of the action. */
	private Intent push(Intent event, String appAction) {
		// onReceive is called directly on a new receiver, as the system would call the manifest's
		// receiver.
		new PushMessageReceiver().onReceive(app, event);
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The list is searched from the newest entry, so the latest broadcast of this action is
		// the one returned.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (appAction.equals(sent.get(i).getAction())) {
				// The broadcast must be limited to this app's package.
				assertEquals(app.getPackageName(), sent.get(i).getPackage());
				return sent.get(i);
			}
		}
		throw new AssertionError("no " + appAction);
	}

	/** The extras as another receiver gets them: written to a parcel and read back. */
	private static Bundle delivered(Intent intent) {
		Parcel p = Parcel.obtain();
		try {
			// Writing and reading back forces every Serializable value through real serialization.
			intent.getExtras().writeToParcel(p, 0);
			p.setDataPosition(0);
			Bundle b = p.readBundle(PushMessageReceiverTest.class.getClassLoader());
			// Touching keySet makes the bundle read its contents now, so a failure to unparcel
			// shows up here, before the parcel is recycled.
			b.keySet();
			return b;
		} finally {
			p.recycle();
		}
	}

	@Test
	public void notificationClickIsPassedOnWithItsCustomContent() {
		Intent click = push(new Intent("com.baidu.frontia.api.action.NOTIFICATION_CLICKED")
				.putExtra("title", "New chapter").putExtra("custom_content", "{\"bookid\":1002}"),
				"com.melvirex.lite.action.CLICK");
		// The custom_content JSON string must come through unchanged inside the ClickInfo.
		ClickInfo info = (ClickInfo) delivered(click).getSerializable("click");
		assertEquals("{\"bookid\":1002}", info.getCustomContent());
	}

	@Test
	public void everyEventGoesOutUnderItsOwnKeyAndSurvivesDelivery() {
		// SET_TAGS with error code 0 and two tag names is passed on as SETTAG under the key
		// settags.
		Intent tags = push(new Intent("com.baidu.frontia.api.action.SET_TAGS").putExtra("error_code", 0)
				.putStringArrayListExtra("success_tags", new ArrayList<>(Arrays.asList("novel", "vip"))),
				"com.melvirex.lite.action.SETTAG");
		assertNotNull(delivered(tags).getSerializable("settags"));
		// Each row holds the SDK action, the app action and the extra key its payload goes under.
		String[][] events = {
				{ "com.baidu.frontia.api.action.BIND", "com.melvirex.lite.action.BIND", "bind" },
				{ "com.baidu.frontia.api.action.UNBIND", "com.melvirex.lite.action.UNBIND", "unbind" },
				{ "com.baidu.frontia.api.action.MESSAGE", "com.melvirex.lite.action.MESSAGE", "message" },
				{ "com.baidu.frontia.api.action.DEL_TAGS", "com.melvirex.lite.action.DELTAG", "deltags" },
				{ "com.baidu.frontia.api.action.LIST_TAGS", "com.melvirex.lite.action.LISTTAG", "listtags" } };
		for (String[] e : events) {
			// No extras at all: nulls and empty lists are carried as they came.
			Bundle b = delivered(push(new Intent(e[0]), e[1]));
			// The payload under each key must be a PushPayload, even for an event that had no
			// extras.
			assertTrue(e[2], b.getSerializable(e[2]) instanceof com.melvirex.lite.model.PushPayload);
		}
	}
}
