/*
 * Updates the download button's label from a finished/total count, and switches to the completed
 * text and disables the button once every item is done.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import com.melmemex.zhuishu.R;

final class ProgressUpdate implements Runnable {
    final ActivityDownloadListener listener;
    private final int progress;
    private final long total;

    ProgressUpdate(ActivityDownloadListener listener2, int finished, long downloadTotal) {
        this.listener = listener2;
        this.progress = finished;
        this.total = downloadTotal;
    }

    @Override
    public final void run() {
        // The percentage is truncated: 3 of 12 gives 300/12 = 25, shown after the downloading text
        // as "25%".
        String display = String.format("%s %d%%",
                listener.activity.getString(R.string.lite_downloading_whole_book),
                Long.valueOf(progress * 100 / total));
        if (progress == total) {
            display = listener.activity.getString(R.string.lite_downloaded_whole_book);
            listener.activity.downloadButton.setEnabled(false);
        }
        listener.activity.downloadButton.setText(display);
    }
}
