/*
 * Runs the ad metadata request on an AsyncTask and hands its outcome to AdDownloadCallback. The
 * task itself returns nothing: every result reaches AdManager's shared state through the callback.
 */
package com.baidu.shucheng91.zone;

import android.os.AsyncTask;

import com.baidu.shucheng91.download.DownloadApi;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.nd.android.pandareaderlib.util.ErrorLogger;

final class AdDownloadTask extends AsyncTask {
    private final String url;

    AdDownloadTask(String myUrl) {
        this.url = myUrl;
    }

    protected final Object doInBackground(Object... params) {
        return this.downloadAds();
    }

    private Integer downloadAds() {
        AdDownloadCallback callback = new AdDownloadCallback(this);
        try {
            // An exception thrown before any callback runs ends the refresh as an error does.
            DownloadFileNames.getInstance(DownloadApi.RequestMethod.get).request(this.url, callback);
        } catch (Exception e) {
            ErrorLogger.error(e);
            // Going through onError also arms the next timed refresh.
            callback.onError(0, e);
        }

        return null;
    }
}
