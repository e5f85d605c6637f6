/*
 * Runnable that CloseListener posts to the UI thread; running it reloads the held WebStrip.
 */
package com.fenlatra.lite.exit;

import com.fenlatra.lite.webkit.impl.WebStrip;

final class ReloadTask implements Runnable {
	final CloseListener listener;

	private final WebStrip webView;

	ReloadTask(CloseListener closeListener, WebStrip view) {
		listener = closeListener;
		webView = view;
	}

	@Override
	public final void run() {
		webView.reload();
	}
}
