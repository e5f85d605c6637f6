/*
 * Stand-in for the Sina Weibo Android SDK's AuthInfo (app key, redirect URL, scope), a vendor SDK
 * that no registry serves. It only holds the values it is given.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	private final Context context;
	private final String appKey;
	private final String redirectUrl;
	private final String scope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.context = context;
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	public Context getContext() {
		return context;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getScope() {
		return scope;
	}
}
