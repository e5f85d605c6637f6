package com.baidu.shucheng91.bookread.ndb.util;

import android.app.Activity;
import android.widget.Toast;

/** Short messages of the NDB screens. */
public final class MessageHelper {

	private MessageHelper() {
	}

	public static void show(Activity activity, String message) {
		if (activity != null && message != null) {
			Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
	}

	/** The message followed by the file it is about. */
	public static void show(Activity activity, String message, String detail) {
		show(activity, detail == null ? message : message + "\n" + detail);
	}
}
