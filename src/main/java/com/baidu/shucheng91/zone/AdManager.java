/*
 * Refreshes magazine ads periodically, sharing static state with the download task, both callbacks
 * and AdRefreshTask. refreshAds starts a download only if no refresh is running, the network type
 * is 2 and the last successful update is older than the interval. The callbacks then call
 * scheduleRefresh, whose single-shot Timer runs refreshAds again.
 */
package com.baidu.shucheng91.zone;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.ndb.MagazineLayoutState;
import com.baidu.shucheng91.bookread.ndb.view.AdView;
import com.baidu.shucheng91.util.NdAction;
import com.nd.android.pandareaderlib.util.NetworkUtil;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.nd.android.pandareaderlib.util.file.ResourcePath;

import java.io.File;
import java.util.Timer;

public final class AdManager {
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, one day; the int product fits before it widens to long.
     */
    private static long refreshIntervalMs = 24 * 3600 * 1000;
    private static Timer refreshTimer;
    /**
     * Guards against overlapping refreshes. It is cleared here when no download starts, and
     * otherwise by the callbacks, or by AdDownloadTask when the request fails to start.
     */
    static boolean loading;
    static String adVersion;

    public static synchronized void refreshAds() {
        if (!loading) {
            loading = true;
            if (NetworkUtil.getNetworkType(ApplicationInit.appContext) == 2) {
                long adUpdateTime = ApplicationInit.appContext.getSharedPreferences("magazine_ad", 0).getLong("ad_update_time", 0L);
                // The stored time defaults to 0, so a device that never saved one always passes.
                // With a save 23 hours ago the difference is below 86,400,000 and nothing is
                // fetched.
                if (System.currentTimeMillis() - adUpdateTime > refreshIntervalMs) {
                    ResourcePath resPath = FileResolver.resolve(AdView.adDirectory, 0L);
                    String adPath = null;
                    if (resPath.exists) {
                        adPath = resPath.getPath();
                    }

                    if (adPath == null) {
                        adPath = AdView.adDirectory;
                    }

                    File[] files = (new File(adPath)).listFiles(new AdView.AdFileFilter());
                    // With no ad files on disk, "0" is sent even if a version is stored, so a
                    // missing ad set is fetched in full.
                    String adVersion = "0";
                    if (files != null && files.length > 0) {
                        adVersion = ApplicationInit.appContext.getSharedPreferences("magazine_ad", 0).getString("ad_version", "0");
                    }

                    // From here the local adVersion holds the request URL; the static adVersion is
                    // set only from the server reply.
                    adVersion = NdAction.getAdUrl(adVersion, MagazineLayoutState.width, MagazineLayoutState.height);
                    (new AdDownloadTask(adVersion)).execute(new Void[0]);
                    // loading stays true until the download task or its callbacks clear it.
                    return;
                }
            }

            loading = false;
        }

    }

    public static synchronized void cancelRefresh() {
        cancelTimer();
    }

    static synchronized void scheduleRefresh() {
        cancelTimer();
        refreshTimer = new Timer("ad_manager");
        // Each call cancels the previous timer first, so at most one refresh is pending.
        refreshTimer.schedule(new AdRefreshTask(), refreshIntervalMs);
    }

    private static synchronized void cancelTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

    }
}
