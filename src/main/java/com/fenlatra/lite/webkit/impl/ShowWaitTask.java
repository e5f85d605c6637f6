/*
 * Runnable that shows the given strip's wait view when the strip posts it to its message queue.
 */
package com.fenlatra.lite.webkit.impl;

final class ShowWaitTask implements Runnable {

	final SwipeRefreshWebStrip strip;
	
	ShowWaitTask(SwipeRefreshWebStrip strip) {
		this.strip = strip;
	}
	
	@Override
	public final void run() {
		strip.waitView.show();
	}
}
