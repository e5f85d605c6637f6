/*
 * Runs loadChapters on a background thread, then signals RefreshHandler so the list is rebuilt on
 * the main thread.
 */
package com.baidu.shucheng91.bookread.text.readfile;

final class ChapterLoaderThread extends Thread {
	final ChapterIdentify owner;
	
	ChapterLoaderThread(ChapterIdentify chapterIdentify) {
		owner = chapterIdentify;
	}
	
    @Override
    public final void run() {
        owner.loadChapters();	
        if (owner.refreshHandler != null) {
			owner.refreshHandler.sendEmptyMessage(0);
        }
    }
}
