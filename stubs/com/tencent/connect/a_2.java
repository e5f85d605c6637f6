/*
 * Stand-in for the Tencent Open SDK user-info request (UserInfo), obfuscated as
 * com.tencent.connect.a_2. Without a valid session it reports an error to the listener on the
 * main thread, as the vendor call does when it is not signed in.
 */
package com.tencent.connect;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.b;
import com.tencent.tauth.d;
import com.tencent.tauth.e;

public class a_2 {
	private final e token;

	public a_2(e token) {
		this.token = token;
	}

	/** getUserInfo(listener). */
	public void a(final b listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.a(new d(token != null && token.isValid() ? "QQ user info is not available" : "not signed in to QQ"));
			}
		});
	}
}
