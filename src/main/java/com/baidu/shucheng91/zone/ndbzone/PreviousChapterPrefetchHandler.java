/*
 * ChapterLoader that ChapterLoadHandler uses to prefetch the previous group of chapters. It
 * forwards only message 10004, which is posted 100 ms after the prefetch starts.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.os.Message;

import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;

final class PreviousChapterPrefetchHandler extends
		ChapterLoader {

	final ChapterLauncher controller;

	PreviousChapterPrefetchHandler(final ChapterLauncher controller) {
		super();
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 10004:
			super.handleMessage(message);
			break;
		default:
			break;
		}
	}
};
