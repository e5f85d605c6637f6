/*
 * Retry action for the strip's error strip: it turns pulling off, shows the wait view and reloads
 * the page, and the page-finished event turns pulling back on.
 */
package com.fenlatra.lite.webkit.impl;

import com.fenlatra.lite.widget.loading.LoadingStrip;

final class RetryListener implements LoadingStrip.LoadingStripListener {

	final SwipeRefreshWebStrip strip;
	
	RetryListener(SwipeRefreshWebStrip strip) {
		this.strip = strip;
	}
	
	@Override
	public final void onRetry() {
		strip.disableRefresh();
		strip.showWaitView();
		if (strip.webView != null) {
			strip.webView.reload();
		}
	}
}
