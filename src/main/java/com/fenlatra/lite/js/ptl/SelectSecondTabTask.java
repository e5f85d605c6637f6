/*
 * Switches a MainActivity to its second tab. It has the same MainActivity requirement as the
 * first-tab task.
 */
package com.fenlatra.lite.js.ptl;

import com.fenlatra.lite.ui.main.MainActivity;

final class SelectSecondTabTask implements Runnable {

    SelectSecondTabTask(PtlMissionAccess pma) {
        access = pma;
    }

    @Override
    public final void run() {
        ((MainActivity) access.mActivity).selectTab(1);
    }

    final PtlMissionAccess access;
}
