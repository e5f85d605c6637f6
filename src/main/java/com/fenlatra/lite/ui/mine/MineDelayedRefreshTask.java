/*
 * Asks the owning MineFragment to reload through onReload whenever this runnable is run.
 */
package com.fenlatra.lite.ui.mine;

final class MineDelayedRefreshTask implements Runnable {
    final MineFragment fragment;

    MineDelayedRefreshTask(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.onReload();
    }
}
