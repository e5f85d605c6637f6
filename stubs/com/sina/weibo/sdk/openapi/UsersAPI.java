/*
 * Stand-in for the Sina Weibo Android SDK's users/show API (vendor SDK, not on a registry). It
 * cannot reach Weibo: show() reports a WeiboException to the listener on the main thread.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
	public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
	}

	public void show(final long uid, final RequestListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("{\"error\":\"Weibo user info is not available\",\"error_code\":\"-1\",\"request\":\"users/show?uid=" + uid + "\"}"));
			}
		});
	}
}
