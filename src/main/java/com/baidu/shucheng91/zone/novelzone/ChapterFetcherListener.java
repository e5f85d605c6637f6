/*
 * Stores each progress report in the owning ChapterFetcher's progress field, and does nothing
 * more.
 */
package com.baidu.shucheng91.zone.novelzone;

import com.baidu.shucheng91.download.DownloadApi.ProgressCallback;

final class ChapterFetcherListener implements ProgressCallback {
	final ChapterFetcher owner;

	ChapterFetcherListener(ChapterFetcher owner) {
		this.owner = owner;
	}

	@Override
	public final void onProgress(int progress) {
		owner.progress = progress;
	}
	
}
