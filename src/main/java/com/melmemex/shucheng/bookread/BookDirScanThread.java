/*
 * Background thread that resolves a book's chapter cache directory and passes it, with an
 * accept-all filter, to the file deletion helper, so the work runs off the caller's thread.
 */
package com.melmemex.shucheng.bookread;

import com.baidu.shucheng91.files.util.FileDownloader;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;

import java.io.File;

final class BookDirScanThread extends Thread
{
	private final String bookPath;
	BookDirScanThread(String bookPath)
	{
		this.bookPath = bookPath;
	}

	@Override
	public final void run()
	{
		super.run();

		// BookOpener starts this thread with the book id, not a file path, so bookPath holds an id
		// here.
		String fullCacheDir = FileResolver.getFullPath(BookCacheHelper.chapterDir(bookPath));
		FileDownloader.deleteFiles(new File(fullCacheDir), new AcceptAllFilter(this));
	}
}
