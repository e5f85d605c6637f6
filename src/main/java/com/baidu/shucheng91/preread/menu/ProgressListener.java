/*
 * Receives chapter prefetch progress and posts UI updates onto the menu. When progress equals the
 * queue size, it also schedules the end tip 500 ms later.
 */
package com.baidu.shucheng91.preread.menu;

import com.melmemex.shucheng.bookread.chaptercache.ChapterAdvancer;

final class ProgressListener implements ChapterAdvancer.AdvanceListener {
    final PreReadMenuView menu;

    ProgressListener(PreReadMenuView menu) {
        this.menu = menu;
    }

    @Override
    public void onProgress(final int progress, final long queueSize) {
        // Without a preread tab, there is no ring to update.
        if (menu.progressTab == null) {
            return;
        }
        menu.postDelayed(new ProgressRunnable(this, progress, queueSize), 0);
        if (progress == queueSize) {
            menu.postDelayed(new PreReadEndRunnable(this), 500);
        }
    }

    @Override
    public void onStopped() {
    }
}
