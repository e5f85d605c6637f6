/*
 * Stand-in for ShareSDK's (Mob) entry class (vendor SDK, not on a registry). initSDK has nothing to
 * set up: there are no vendor servers behind it.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
