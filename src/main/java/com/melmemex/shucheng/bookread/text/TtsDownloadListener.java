/*
 * TTS download callback. When a download is required, it opens TtsDownloadActivity for a result
 * and passes the record; when the download is done, it refreshes the toolbar's TTS state.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.Intent;

import com.baidu.shucheng91.bookread.text.tts.TtsDownloadActivity;
import com.baidu.shucheng91.bookread.text.tts.TtsController.DownloadCallback;
import com.fenlatra.lite.download.DownloadRecord;

/**
 *
 * TTS下载回调
 */
final class TtsDownloadListener implements DownloadCallback {

    final TextViewerActivity activity;

    TtsDownloadListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadRequired(DownloadRecord record) {
        Intent intent = new Intent(activity, TtsDownloadActivity.class);
        // The record travels as an intent extra, so its type must be one that putExtra accepts.
        intent.putExtra("record", record);
        // REQUEST_TTS_DOWNLOAD is the request code that identifies this result when it returns to
        // the activity.
        activity.startActivityForResult(intent, TextViewerActivity.REQUEST_TTS_DOWNLOAD);
    }

    @Override
    public final void onDownloadDone() {
        // The null check skips the refresh while the toolbar does not exist.
        if (activity.toolbar != null) {
            activity.toolbar.refreshTtsState();
        }
    }

}
