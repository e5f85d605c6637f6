/*
 * Forwards download progress and stop events to the download activity. Each event posts a UI
 * update onto the activity's download button, and the download panel is created first if the
 * button does not exist yet.
 */
package com.melmemex.shucheng.bookread.chaptercache;

final class ActivityDownloadListener implements ChapterAdvancer.AdvanceListener {
    final BdlContentActivity activity;

    ActivityDownloadListener(BdlContentActivity bdlContentActivity) {
        this.activity = bdlContentActivity;
    }

    @Override
    public final void onProgress(int finished, long total) {
        if (this.activity.downloadButton == null) {
            this.activity.setupDownloadPanel();
        }
        // Posting through the view runs ProgressUpdate on the UI thread, whatever thread reports
        // the progress.
        this.activity.downloadButton.post(new ProgressUpdate(this, finished, total));
    }

    @Override
    public final void onStopped() {
        if (this.activity.downloadButton == null) {
            this.activity.setupDownloadPanel();
        }
        this.activity.downloadButton.post(new FailureNotify(this));
    }
}
