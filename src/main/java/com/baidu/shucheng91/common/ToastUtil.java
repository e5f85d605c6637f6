/*
 * Posts short toasts to the main thread through one shared Handler, so callers on any thread can
 * use it. All the named entry points end in show(CharSequence).
 */
package com.baidu.shucheng91.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.baidu.shucheng91.ApplicationInit;

/**
 * Short toasts from any thread: each is posted to the main thread. The names the callers use for
 * one toast share one body; each takes a string resource or a text.
 */
public final class ToastUtil {
	private static Handler handler;

	private ToastUtil() {
	}

	/**
	 * The handler is bound to the main looper, so init works from any thread. show calls it on
	 * first use if nothing else has.
	 */
	public static void init() {
		handler = new Handler(Looper.getMainLooper());
	}

	public static void show(int resId) {
		// The string is resolved on the calling thread, and only the toast is deferred.
		show(ApplicationInit.appContext.getString(resId));
	}

	public static void show(final CharSequence text) {
		// Null or empty text shows nothing, so a missing message never produces a blank toast.
		if (text == null || text.length() == 0) {
			return;
		}
		if (handler == null) {
			init();
		}
		// The toast appears when the main thread runs the posted task, which comes later even when
		// this is called from the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Uses the application context, so no activity needs to be alive.
				Toast.makeText(ApplicationInit.appContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(int resId) { show(resId); }
	public static void showToast(CharSequence text) { show(text); }
	public static void showNotice(int resId) { show(resId); }
	public static void showError(int resId) { show(resId); }
	public static void showMessage(int resId) { show(resId); }
	public static void showMessage(CharSequence text) { show(text); }
	public static void showText(CharSequence text) { show(text); }
	public static void showToastText(CharSequence text) { show(text); }
	public static void showResource(int resId) { show(resId); }
}
