/*
 * ChapterLoader that ChapterLoadHandler uses to prefetch the following group of chapters. It
 * passes only MSG_PREFETCH to the base handling and drops all other messages.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.os.Message;

import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;

final class NextChapterPrefetchHandler extends ChapterLoader {

	final ChapterLauncher controller;

	NextChapterPrefetchHandler(final ChapterLauncher controller) {
		super();
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case MSG_PREFETCH:
			super.handleMessage(message);
			break;
		default:
			break;
		}
	}

}
