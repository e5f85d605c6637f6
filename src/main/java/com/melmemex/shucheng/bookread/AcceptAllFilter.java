/*
 * File filter that says yes to every path it is asked about; the chapter-cache cleanup thread
 * hands it to the file deletion helper.
 */
package com.melmemex.shucheng.bookread;

import java.io.File;
import java.io.FileFilter;

final class AcceptAllFilter implements FileFilter
{
	final BookDirScanThread owner;

	AcceptAllFilter(BookDirScanThread bookDirScanThread) {
		owner = bookDirScanThread;
	}

	@Override
	public final boolean accept(File pathname)
	{
		return true;
	}
}
