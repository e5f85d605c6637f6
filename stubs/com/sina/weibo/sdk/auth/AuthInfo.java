/*
 * Stand-in for the Sina Weibo Android SDK's AuthInfo (app key, redirect URL, scope), a vendor SDK
 * that no registry serves. With no Weibo client to hand them to, the values are not kept.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
