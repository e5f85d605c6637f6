/*
 * Stand-in for the Sina Weibo Android SDK's single-sign-on handler (vendor SDK, not on a registry).
 * There is no Weibo client to hand the sign-in to: authorize() reports a WeiboException to the
 * listener on the main thread, so the caller's "login failed" path runs.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		this.listener = listener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("Weibo login is not available"));
			}
		});
	}

	/** Result of the Weibo client activity: a cancel is passed on; nothing else can arrive here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// Other results are dropped with data unread; the SDK's handler reads the token from data
		// and calls onComplete.
		if (listener != null && resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		}
	}
}
