/*
 * Runnable that hides the given strip's wait view when the strip's message queue runs it.
 */
package com.fenlatra.lite.webkit.impl;

final class HideWaitTask implements Runnable {

	final SwipeRefreshWebStrip strip;
	
	HideWaitTask(SwipeRefreshWebStrip strip) {
		this.strip = strip;
	}
	
	@Override
	public final void run() {
		strip.waitView.hide();
	}
}
