/*
 * Parses the activity's EPUB off the main thread, stores the resulting book on the activity, then
 * posts an empty message to its handler.
 */
package com.baidu.shucheng91.bookread.epub;

final class BookLoadThread extends Thread {
	final EpubInfoActivity activity;
	BookLoadThread(EpubInfoActivity info) {
		super();
		activity = info;
	}
	@Override
	public final void run() {
		EpubParser parser = EpubParser.open(activity.bookPath);
		parser.setChapterIndex(activity.selectedChapter);
		activity.book = parser.getBook();
		activity.handler.sendEmptyMessage(0);
	}
	
}
