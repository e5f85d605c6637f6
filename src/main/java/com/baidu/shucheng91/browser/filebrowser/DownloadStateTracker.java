package com.baidu.shucheng91.browser.filebrowser;

import com.baidu.shucheng91.download.DownloadServiceConnection;

/**
 * Service connection that, once the download service connects, stores the service in
 * browser.downloadProvider. Rename and delete ask it whether shelf folders are in use.
 */
final class DownloadStateTracker extends DownloadServiceConnection {
    final FileBrowser browser;

    DownloadStateTracker(FileBrowser fileBrowser) {
        browser = fileBrowser;
    }

    @Override
    public final void onConnected() {
        super.onConnected();
        browser.downloadProvider = getService();
    }
}
