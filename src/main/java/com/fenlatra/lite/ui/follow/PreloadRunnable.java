/*
 * Warms up the flag store singleton off the UI thread by loading all its rows once, and gives it
 * to the fragment as shelfManager when none is set yet. Any failure is only logged.
 */
package com.fenlatra.lite.ui.follow;

import com.fenlatra.lite.store.FlagListStore;
import com.nd.android.pandareaderlib.util.ErrorLogger;

/**
 * Runs on a worker thread when the shelf is created: opens the flag store (tallow / remind flags)
 * so the first shelf load and the book menu do not open it on the UI thread.
 */
final class PreloadRunnable implements Runnable {
    final FollowFragment fragment;

    PreloadRunnable(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        try {
            FlagListStore store = FlagListStore.getInstance();
            // getAll is called only to load the rows now; its result is not kept.
            store.getAll();
            // An existing shelfManager is kept; only a missing one is filled in.
            if (fragment.shelfManager == null) {
                fragment.shelfManager = store;
            }
        } catch (Exception e) {
            ErrorLogger.e(e);
        }
    }
}
