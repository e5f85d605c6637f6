/*
 * Triggers MineFragment.onReload, the same call the delayed refresh task makes.
 */
package com.fenlatra.lite.ui.mine;

final class MineRefreshTask implements Runnable {
    final MineFragment fragment;

    MineRefreshTask(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.onReload();
    }
}
