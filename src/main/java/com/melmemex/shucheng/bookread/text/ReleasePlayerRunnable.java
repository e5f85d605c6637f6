/*
 * Stops autoPlayController unless its state is 0 or 3, and stops ttsController only in states 1 or
 * 2. A null controller is skipped.
 */
package com.melmemex.shucheng.bookread.text;

final class ReleasePlayerRunnable implements Runnable {
    final TextViewerActivity.ChapterJumpTask owner;
    ReleasePlayerRunnable(TextViewerActivity.ChapterJumpTask task) {
        owner = task;
    }

    @Override
    public final void run() {
        if(owner.activity.autoPlayController != null && owner.activity.autoPlayController.getState() != 0 && owner.activity.autoPlayController.getState() != 3)
            owner.activity.autoPlayController.stop();
        if(owner.activity.ttsController != null) {
            if(owner.activity.ttsController.getState() == 1 || owner.activity.ttsController.getState() == 2)
                owner.activity.ttsController.stop();
        }
    }
}
