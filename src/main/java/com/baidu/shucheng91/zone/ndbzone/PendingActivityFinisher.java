/*
 * Handler that finishes ChapterLauncher.pendingFinishActivity on any message and clears it, so
 * later messages do nothing. ChapterLoadHandler posts one about a second after opening a chapter.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.os.Handler;
import android.os.Message;

final class PendingActivityFinisher extends Handler {

	final ChapterLauncher controller;

	PendingActivityFinisher(final ChapterLauncher controller) {
		super();
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (ChapterLauncher.pendingFinishActivity != null) {
			ChapterLauncher.pendingFinishActivity.finish();
			ChapterLauncher.pendingFinishActivity = null;
		}
	}
};
