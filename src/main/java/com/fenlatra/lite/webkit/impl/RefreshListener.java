/*
 * Handles the pull-to-refresh gesture of a SwipeRefreshWebStrip. When offline, it ends the refresh
 * at once, hides the wait view and calls the drag-down callback. When online, it reloads the page,
 * and the page-finished event later ends the refresh.
 */
package com.fenlatra.lite.webkit.impl;

import com.fenlatra.lite.widget.swipe.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

	final SwipeRefreshWebStrip strip;
	
	RefreshListener(SwipeRefreshWebStrip strip) {
		this.strip = strip;
	}
	
	@Override
	public final void onPull(int progress) {}

	@Override
	public final void onRefresh() {
		if (strip.webView != null) {
			if (!strip.isNetworkAvailable()) {
				strip.finishRefreshing();
				if (strip.waitView != null) {
					strip.post(new HideWaitTask(strip));
				}
				if (strip.refreshCallback != null) {
					strip.refreshCallback.onRefresh();
				}
			} else {
				strip.webView.reload();
			}
		}
	}
}
