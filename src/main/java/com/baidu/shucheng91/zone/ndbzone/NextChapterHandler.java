/*
 * Chapter loader that NdbMainHandler prepares for the chapter after the current one; only
 * MSG_PREFETCH reaches ChapterLoader's handling.
 */
package com.baidu.shucheng91.zone.ndbzone;

import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;

final class NextChapterHandler extends ChapterLoader {

	final NdbChapterNavigator navigator;

	NextChapterHandler(NdbChapterNavigator nav) {
		this.navigator = nav;
	}

	@Override
	final public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case MSG_PREFETCH:
			super.handleMessage(msg);
			break;
		}
	};

}
