/*
 * Switches a MainActivity to its first tab. The access's activity must be a MainActivity, or the
 * cast throws ClassCastException.
 */
package com.fenlatra.lite.js.ptl;

import com.fenlatra.lite.ui.main.MainActivity;

final class SelectFirstTabTask implements Runnable {

    SelectFirstTabTask(PtlMissionAccess pma) {
        access = pma;
    }

    @Override
    public final void run() {
        ((MainActivity) access.mActivity).selectTab(0);
    }

    final PtlMissionAccess access;
}
