/*
 * Chapter loader that NdbMainHandler prepares for the chapter before the current one; only code
 * 10004 reaches ChapterLoader's handling.
 */
package com.baidu.shucheng91.zone.ndbzone;

import com.baidu.shucheng91.bookread.ndb.online.loader.ChapterLoader;

final class PreviousChapterHandler extends ChapterLoader {

	final NdbChapterNavigator navigator;

	PreviousChapterHandler(NdbChapterNavigator nav) {
		this.navigator = nav;
	}

	@Override
	final public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 10004:
			super.handleMessage(msg);
			break;
		}
	};

}
