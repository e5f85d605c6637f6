/*
 * ChapterLoader tied to a NdbType1OnlineActivity. It forwards only MSG_PREFETCH messages to the
 * base loader handling and ignores every other message code.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.os.Message;

import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;

final class OnlineActivityPrefetchHandler extends ChapterLoader {

	final NdbType1OnlineActivity activity;

	OnlineActivityPrefetchHandler(NdbType1OnlineActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message message) {
		switch (message.what) {
		case MSG_PREFETCH:
			super.handleMessage(message);
			break;
		default:
			break;
		}
	}
}
