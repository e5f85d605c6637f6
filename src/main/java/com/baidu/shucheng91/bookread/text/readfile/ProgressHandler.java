/*
 * Handles split service messages on the main thread. what 0 carries a Bundle whose progress value
 * (default -1) is shown; what 1 marks the split finished and reloads chapters in the background.
 */
package com.baidu.shucheng91.bookread.text.readfile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {
	final ChapterIdentify owner;
	
	ProgressHandler(ChapterIdentify chapterIdentify) {
		owner = chapterIdentify;
	}
	
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
        	Bundle extras = (Bundle)msg.obj;
        	int progress = extras.getInt("progress", -1);
        	owner.showEmptyState(progress);
        	break;
        case 1:
        	owner.setLoading(false, 0);
            new ChapterLoaderThread(owner).start();
        	break;
        }
    }
}
