/*
 * Runs half a second after prefetching finishes. It hides the progress ring, fills in the
 * traffic-saving tip and, while the menu is visible, shakes that tip.
 */
package com.baidu.shucheng91.preread.menu;

final class PreReadEndRunnable implements Runnable {
    final ProgressListener listener;

    PreReadEndRunnable(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.menu.progressTab.setProgress(100, false);
        listener.menu.showSaveStreamTip();
        //直接显示呼吸效果
        if (listener.menu.isShowing()) {
            listener.menu.shakeSaveStreamTip();
        }
    }
}
