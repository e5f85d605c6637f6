/*
 * Drives the download screen's widgets from download task callbacks. Progress updates the size
 * text, percent text and bar, while pause and resume swap the action button label. Completion
 * either shows an error toast or switches the button to an installing state and starts installing
 * the downloaded APK.
 */
package com.baidu.shucheng91.bookread.text.tts;

import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.TtsDownloadTask;
import com.baidu.shucheng91.util.CommonUtils;
import com.fenlatra.lite.util.FormatUtil;
import com.melmemex.zhuishu.R;

final class TtsDownloadProgressListener implements TtsDownloadTask.DownloadListener {
    final TtsDownloadActivity activity;

    TtsDownloadProgressListener(final TtsDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgress(int progress, int size) {
        // A size above 0 avoids dividing by zero, and updates are limited to one per 50 ms. The
        // activity's downloadedBytes field holds the time of the last update in milliseconds here.
        if (size > 0 && System.currentTimeMillis() - activity.downloadedBytes > 50L) {
            activity.downloadedBytes = System.currentTimeMillis();
            // The percent is an integer, e.g. 512000 of 2048000 gives 25.
            int percent = progress * 100 / size;
            activity.sizeText.setText(FormatUtil.formatSize(progress) + "/" + FormatUtil.formatSize(size));
            activity.percentText.setText(String.format("%d%%", percent));
            activity.progressBar.setProgress(percent);
        }
    }

    @Override
    public final void onPaused() {
        activity.actionButton.setText(activity.getResources().getString(R.string.lite_continue));
        activity.speedText.setText(activity.getResources().getString(R.string.lite_paused));
    }

    @Override
    public final void onResumed() {
        activity.actionButton.setText(activity.getResources().getString(R.string.lite_pause));
        activity.speedText.setText("");
    }

    @Override
    public final void onComplete(int progress) {
        // A reported total of 0 or less counts as a failed download, so the installer is not
        // started.
        if (progress <= 0) {
            ToastUtil.show(String.format(activity.getString(R.string.lite_download_error_format), activity.getString(R.string.lite_tts_plugin)));
            return;
        }
        activity.actionButton.setText(activity.getResources().getString(R.string.lite_installing));
        activity.actionButton.setBackgroundResource(R.drawable.lite_transparent);
        activity.actionButton.setTextColor(activity.getResources().getColor(R.color.lite_gray));
        TtsDownloadProgressListener.this.activity.progressBar.setProgress(100);
        activity.sizeText.setText(FormatUtil.formatSize(progress));
        activity.percentText.setText("100%");
        CommonUtils.installApk(activity, TtsDownloadProgressListener.this.activity.downloadRecord.getFilePath());
    }
}
