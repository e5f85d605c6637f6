/*
 * Run as a thread, it only hands control to the activity's handler through one empty message.
 */
package com.baidu.shucheng91.bookread.ndb;

/**
 * Posts one empty message, so showChapterList runs through the handler and not inside onCreate.
 */
final class ChapterLoadThread extends Thread {
	final NdbType1Activity activity;

	ChapterLoadThread(NdbType1Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.handler.sendEmptyMessage(0);
	}
}
