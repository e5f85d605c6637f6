/*
 * Handles the reply to the ad metadata request that AdDownloadTask starts. Both outcomes first arm
 * the next timed refresh through AdManager.scheduleRefresh. A result code of "0" records the
 * offered version and passes the archive download to AdVersionCallback, which then becomes
 * responsible for clearing AdManager.loading.
 */
package com.baidu.shucheng91.zone;

import com.baidu.shucheng91.bookread.ndb.view.AdView;
import com.baidu.shucheng91.download.DownloadApi;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.nd.android.pandareaderlib.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class AdDownloadCallback extends DownloadApi.ResponseCallback {
    final AdDownloadTask task;

    AdDownloadCallback(AdDownloadTask myTask) {
        this.task = myTask;
    }

    @Override
    public final void onSuccess(Object response, String responseXml) {
        Document document = (Document) response;
        AdManager.scheduleRefresh();
        if (document != null) {
            Element elementRoot = document.getDocumentElement();
            String resultCode = XmlUtil.getValue(elementRoot, "resultState/code");
            // Any other code, or a null document, starts no archive download and ends the
            // refresh (AdManager.loading is cleared).
            if ("0".equals(resultCode)) {
                // Kept in the static field so AdVersionCallback can save it once the archive has
                // been unpacked.
                AdManager.adVersion = XmlUtil.getValue(elementRoot, "data/version");
                String url = XmlUtil.getValue(elementRoot, "data/files");
                // The archive is saved at AdView.adZipPath, which is where AdVersionCallback reads
                // it.
                DownloadFileNames.getInstance(DownloadApi.RequestMethod.get).download(url, AdView.adZipPath, new AdVersionCallback());
                return;
            }
        }
        AdManager.loading = false;

    }

    @Override
    public final void onError(int responseCode, Exception e) {
        AdManager.scheduleRefresh();
        AdManager.loading = false;
    }
}
