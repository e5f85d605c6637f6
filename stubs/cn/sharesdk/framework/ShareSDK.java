/*
 * Stand-in for ShareSDK's (Mob) entry class (vendor SDK, not on a registry). initSDK only keeps the
 * application context; there are no vendor servers behind it.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static Context appContext;

	public static void initSDK(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext();
		}
	}

	public static Context getContext() {
		return appContext;
	}
}
