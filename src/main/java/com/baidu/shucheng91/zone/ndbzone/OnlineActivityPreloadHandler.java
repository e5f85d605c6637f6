/*
 * ChapterLoader tied to a NdbType1OnlineActivity. It forwards only message 10004 to the base
 * loader handling and ignores every other message code.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.os.Message;

import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;

final class OnlineActivityPreloadHandler extends ChapterLoader {

	final NdbType1OnlineActivity activity;

	OnlineActivityPreloadHandler(NdbType1OnlineActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message message) {
		switch (message.what) {
		case 10004:
			super.handleMessage(message);
			break;
		default:
			break;
		}
	}
}
