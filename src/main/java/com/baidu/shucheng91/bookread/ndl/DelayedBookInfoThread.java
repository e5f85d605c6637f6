/*
 * Runs one delayed fetch of book info on its own thread. It holds NdlBookUtils.downloadLock, waits
 * two seconds, then calls NdlBookUtils.fetchAndPackBook with force false, so books already on disk
 * are skipped.
 */
package com.baidu.shucheng91.bookread.ndl;

import com.nd.android.pandareaderlib.util.ErrorLogger;

final class DelayedBookInfoThread extends Thread {
	private final String bookName;
	private final int resourseType;
	private final String bookId;
	private final String readUrlString;
	private final boolean force;

	DelayedBookInfoThread(String bookName, String bookId,
			int resourseType, String readUrlString) {
		this.force = false;
		this.bookName = bookName;
		this.bookId = bookId;
		this.resourseType = resourseType;
		this.readUrlString = readUrlString;
	}

	@Override
	public final void run() {
		// The lock covers both the sleep and the fetch, so delayed fetches queue one after
		// another. An interrupt during the wait is only logged, and the fetch still runs.
		synchronized (NdlBookUtils.downloadLock) {
			try {
				sleep(2000L);
			} catch (InterruptedException e) {
				ErrorLogger.logTrace(e);
			}
			NdlBookUtils.fetchAndPackBook(force, bookName, bookId, resourseType,
					readUrlString);
		}
	}
}
