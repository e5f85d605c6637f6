/*
 * Polls every 5 ms until the activity is initialized. It then copies path, chapter name and source
 * from the launch extras into the activity's fields before starting ChapterLoaderThread, which
 * reads them.
 */
package com.baidu.shucheng91.bookread.text.readfile;

import android.os.Handler;
import android.os.Message;

final class StartHandler extends Handler {
	final ChapterIdentify owner;
	
	StartHandler(ChapterIdentify chapterIdentify) {
		owner = chapterIdentify;
	}
	
    @Override
    public final void handleMessage(Message msg) {
    	if (owner.initialized) {
            // Drops any still-queued poll message.
            owner.startHandler.removeMessages(0);
            owner.absolutePath = owner.getIntent().getExtras().getString(
                    "absolutePath");
            owner.chapterName = owner.getIntent().getExtras().getString(
                    "chapterName");
            owner.from = owner.getIntent().getExtras().getString(
                    "from");

            owner.setLoading(false, 0);
            new ChapterLoaderThread(owner).start();
        } else {
            owner.startHandler.sendEmptyMessageDelayed(0, 5);
        }
    }
}
