/*
 * Receives the close callback registered on DAOW and hands a reload of its WebStrip to the
 * activity.
 */
package com.fenlatra.lite.exit;

import android.app.Activity;

import cn.aow.android.DCloseListener;

import com.fenlatra.lite.webkit.impl.WebStrip;

final class CloseListener implements DCloseListener {
	private final WebStrip webView;

	private final Activity activity;
	
	CloseListener(Activity context, WebStrip view) {
		activity = context;
		webView = view;
	}

	@Override
	public final void onClose() {
		// runOnUiThread runs the task at once when already on the UI thread, and otherwise posts
		// it there.
		activity.runOnUiThread(new ReloadTask(this, webView));
	}
}
