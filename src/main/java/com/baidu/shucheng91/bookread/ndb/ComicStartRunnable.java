/*
 * Runnable that starts the comic on the ComicActivity given at construction each time it runs.
 */
package com.baidu.shucheng91.bookread.ndb;

final class ComicStartRunnable implements Runnable {
	final ComicActivity activity;

	ComicStartRunnable(final ComicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.startComic();
	}
}
