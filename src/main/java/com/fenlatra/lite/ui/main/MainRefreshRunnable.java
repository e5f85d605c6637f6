/*
 * Posted work that tells the activity held by a splash check task that the check has finished, by
 * calling onCheckFinished on it.
 */
package com.fenlatra.lite.ui.main;

final class MainRefreshRunnable
        implements Runnable {
    final MainActivity.SplashCheckTask entry;

    MainRefreshRunnable(MainActivity.SplashCheckTask paramSplashCheckTask) {
        this.entry = paramSplashCheckTask;
    }

    @Override
    public final void run() {
        this.entry.activity.onCheckFinished();
    }
}
