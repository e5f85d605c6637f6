/*
 * Chrome client for versions below Jelly Bean that answers every database quota overflow by
 * granting twice the estimated size, e.g. an estimate of 5 MB gives 10 MB.
 */
package com.fenlatra.lite.webkit.compat;

import android.webkit.WebStorage;

final class LegacyChromeClientCompat extends WebChromeClientCompat {

    public LegacyChromeClientCompat(WebClientCallbacks listener) {
        super(listener);
    }

    @Override
    public final void onExceededDatabaseQuota(String databaseIdentifier, String url, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
    }

}
