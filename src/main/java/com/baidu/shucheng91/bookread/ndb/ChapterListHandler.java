/*
 * Each message, whatever its what value, looks up the chapter for the intent's location and
 * sectOffset extras (both defaulting to 0) and shows the list with it selected.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the chapter list on the main thread, selecting the chapter at the location and sectOffset
 * extras of the intent that opened the screen.
 */
final class ChapterListHandler extends Handler {
	final NdbType1Activity activity;

	ChapterListHandler(NdbType1Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The intent is read anew on each message, so it uses the extras present when the message
		// runs.
		int chapter = NdbType1Activity.findChapterIndex(
				activity.getIntent().getLongExtra("location", 0),
				activity.getIntent().getIntExtra("sectOffset", 0));
		activity.showChapterList(chapter);
	}
}
