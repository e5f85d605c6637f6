/*
 * On any message, finds the chapter for the launching intent's totalOffset and offset extras and
 * shows the chapter list with it selected.
 */
package com.baidu.shucheng91.bookread.umd;

import android.os.Handler;
import android.os.Message;

final class UmdContentsHandler extends Handler {
	final UMDContents contents;
	UmdContentsHandler(UMDContents contents)
	{
		super();
		this.contents = contents;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		int curChapter = UMDContents.findChapterIndex(contents.getIntent().getLongExtra("totalOffset", 0), contents.getIntent().getIntExtra("offset", 0));
		contents.showChapters(curChapter);
	}
}
