/*
 * Events a page sends up to its host: messages, alerts, downloads, item changes and insertions,
 * page range, progress, loading state, refresh, retry and back.
 */
package com.fenlatra.lite.ui;

import com.fenlatra.lite.download.DownloadRecord;

public interface TemplateCallbacks {
    void onAlert(String message);

    void onDownload(DownloadRecord record);

    void onItemChanged(int position, int count);

    void onItemInserted(int position, int count);

    void onMessage(String message);

    void onPageRange(int start, int end);

    void onProgress(int progress);

    void onRefresh();

    void onRetry();

    void goBack();

    void restorePreferences(boolean loading);
}
