/*
 * Runs on a worker thread to fetch the chapter-list page that holds one chapter of a book, storing
 * a new ChapterFetcher on the owning BookOpener and signalling the owner's uiHandler. It copies
 * the book's id, name, site id and local path into a fresh Book with a reset last-read index,
 * builds the page URL from that copy, and fetches it. A what of 1 is posted only after a
 * successful fetch, while a what of 0 is posted in every case, including after an exception.
 */
package com.baidu.shucheng91.zone.ndaction;

import com.baidu.shucheng91.bookread.book.Book;
import com.baidu.shucheng91.zone.novelzone.ChapterFetcher;
import com.baidu.shucheng91.zone.novelzone.ChapterLoader;
import com.nd.android.pandareaderlib.data.record.ChapterInfoHolder;
import com.nd.android.pandareaderlib.util.ErrorLogger;

final class BookDownloadThread extends Thread {

	final BookOpener owner;

	private final Book book;
	private final int chapterIndex;
	private final NdAction.ActionRequest listener;
	private final ChapterInfoHolder callback;
	
	BookDownloadThread(BookOpener opener, Book book, int chapterIndex,
			NdAction.ActionRequest listener, ChapterInfoHolder callback) {
		super();
		owner = opener;
		this.book = book;
		this.chapterIndex = chapterIndex;
		this.listener = listener;
		this.callback = callback;
	}

	@Override
	public final void run() {
		try {
			// The fetcher is stored on the owner, where ChapterHandler's case 4 later reads
			// owner.chapterInfo to build a payment.
			owner.chapterInfo = new ChapterFetcher();
			String realSiteId = book.getId();
			String bookId = book.getName();
			String bookName = book.getSiteId();
			String localPath = book.getLocalPath();
			Book oldBook = new Book();
			oldBook.setId(realSiteId);
			oldBook.setName(bookId);
			oldBook.setSiteId(bookName);
			oldBook.setLocalPath(localPath);
			oldBook.resetLastReadChapterIndex();
			// chapter lists are paged 20 per page, page numbers start at 1
			int pageNo = this.chapterIndex / 20 + 1;
			// For chapterIndex 45 the page is 45 / 20 + 1 = 3, while indexes 0 to 19 all land on
			// page 1.
			String pageUrl = ChapterLoader.buildChapterUrl(localPath, oldBook, realSiteId, bookId, bookName, pageNo);
			owner.chapterInfo.fetchChapter(pageUrl, bookId, false);
			owner.uiHandler.sendEmptyMessage(1);
		} catch (Exception e) {
			ErrorLogger.logException(e);
		} finally {
			owner.uiHandler.sendEmptyMessage(0);
		}
	}
	
}
