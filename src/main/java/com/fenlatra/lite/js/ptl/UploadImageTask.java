/*
 * Starts image picking on the owning PtlMissionAccess's upload helper and hands it a
 * CountDownLatch first, so whichever thread waits on that latch can be released by the helper.
 */
package com.fenlatra.lite.js.ptl;

import java.util.concurrent.CountDownLatch;

final class UploadImageTask implements Runnable {

    private final CountDownLatch latch;

    UploadImageTask(PtlMissionAccess pma, CountDownLatch countDownLatch) {
        access = pma;
        latch = countDownLatch;
    }

    @Override
    public final void run() {
        // With no helper, the latch is never handed over and no picker opens.
        if (access.mUploadImgHelper != null) {
            // The latch is set before pickImage so the helper already holds it when the pick
            // completes.
            access.mUploadImgHelper.setLatch(latch);
            access.mUploadImgHelper.pickImage();
        }
    }

    final PtlMissionAccess access;
}
