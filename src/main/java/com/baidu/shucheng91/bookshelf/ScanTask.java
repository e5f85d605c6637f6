/*
 * Runs one background scan for scheduleScan: marks the file NEW when the shared filter accepts it
 * and NONE otherwise, then saves the built item while holding the dbHelper lock.
 */
package com.baidu.shucheng91.bookshelf;

import java.io.File;

final class ScanTask implements Runnable {
	
	private final String path;
	private final long time;
	private final File file;
	
	ScanTask(String path, long time, File file) {
		this.path = path;
		this.time = time;
		this.file = file;
	}

	@Override
	public final void run() {
		synchronized (BookShelfCache.dbHelper) {
			BookShelfCache.dbHelper.saveItem(BookShelfCache.createItem(path, time, BookShelfCache.getFileFilter().accept(file) ? BookShelfCache.FileState.NEW : BookShelfCache.FileState.NONE));
		}
	}
}
