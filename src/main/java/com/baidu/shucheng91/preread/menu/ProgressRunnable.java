/*
 * Shows prefetch progress as a percentage on the preread tab; for example, 3 of 12 gives 300 / 12
 * = 25.
 */
package com.baidu.shucheng91.preread.menu;

final class ProgressRunnable implements Runnable {
    private final int progress;
    private final long queueSize;
    final ProgressListener listener;

    ProgressRunnable(ProgressListener listener, int progress, long queueSize) {
        this.listener = listener;
        this.progress = progress;
        this.queueSize = queueSize;
    }

    @Override
    public final void run() {
        // The ring is visible only when PreReadTabPrefs.isFirstTab() is false.
        listener.menu.progressTab.setProgress(
                (int) (progress * 100 / queueSize),
                !PreReadTabPrefs.isFirstTab());
    }
}
