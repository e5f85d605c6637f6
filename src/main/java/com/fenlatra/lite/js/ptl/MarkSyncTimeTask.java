/*
 * Runs after a mission award attempt: it tells the outer PtlMissionAccess's fragment the page
 * range, then stores the current time as the sync time in AppSettings.
 */
package com.fenlatra.lite.js.ptl;

import com.baidu.shucheng91.setting.AppSettings;

final class MarkSyncTimeTask implements Runnable {

    MarkSyncTimeTask(PtlMissionAccess.MissionHandler missionHandler, boolean awardResult) {
        owner = missionHandler;
        awarded = awardResult;
    }

    @Override
    public final void run() {
        // The second argument is 3 when the award succeeded and 2 otherwise, so only the upper
        // bound depends on the result.
        owner.outer.mFragment.onPageRange(2, awarded ? 3 : 2);
        AppSettings appSettings = AppSettings.load();
        // The sync time is written after the fragment update and on every run, whether or not
        // anything was awarded.
        appSettings.setSyncTime(System.currentTimeMillis());
    }

    private final boolean awarded;

    final PtlMissionAccess.MissionHandler owner;
}
