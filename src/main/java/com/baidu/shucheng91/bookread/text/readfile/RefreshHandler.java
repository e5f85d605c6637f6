/*
 * Any message, whatever its what, rebuilds the chapter list on the main thread and dismisses the
 * activity's dialog.
 */
package com.baidu.shucheng91.bookread.text.readfile;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
	final ChapterIdentify owner;
	
	RefreshHandler(ChapterIdentify chapterIdentify) {
		owner = chapterIdentify;
	}
	
    @Override
    public final void handleMessage(Message msg) {
    	owner.refreshChapterList();
        owner.dismissDialog();
    }
}
