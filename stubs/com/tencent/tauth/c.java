/*
 * Stand-in for the Tencent Open SDK (QQ Connect) entry class, obfuscated as com.tencent.tauth.c in
 * the vendor jar that no registry serves. Members: only those the app calls. There is no QQ client
 * behind it: a login reports an error ("QQ login is not available") to its listener on the main
 * thread, so the caller's failure path runs and no session is ever created.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class c {
	/** Error code the stand-in reports: no QQ client/SDK to sign in with. */
	public static final int ERROR_NOT_AVAILABLE = -6;

	private final e token = new e();

	/** createInstance(appId, context). */
	public static c a(String appId, Context context) {
		// Returns a fresh instance on every call and ignores both arguments; the SDK's factory
		// reuses one instance per app id.
		return new c();
	}

	/** isSessionValid(): no session can exist here. */
	public boolean b() {
		return token.isValid();
	}

	/** logout(): forgets the session. */
	public void a() {
		token.clear();
	}

	/** login(activity, scope, listener): reports that QQ login is not available. */
	public int a(Activity activity, String scope, final b listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.a(new d("QQ login is not available"));
				}
			});
		}
		return ERROR_NOT_AVAILABLE;
	}

	/** getOpenId(). */
	public String c() {
		return token.getOpenId();
	}

	/** getQQToken(). */
	public e d() {
		return token;
	}
}
