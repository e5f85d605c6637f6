/*
 * Runs the fragment's deferred start-up work: the chapter-update check first, then the Wi-Fi
 * receiver registration.
 */
package com.fenlatra.lite.ui.follow;

/**
 * Posted once after the first shelf load: checks the online books for new chapters and starts
 * listening to Wi-Fi changes for the transfer dialog.
 */
final class RefreshRunnable implements Runnable {
    final FollowFragment fragment;

    RefreshRunnable(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The fragment may have lost its activity or view by the time this runs; then both steps
        // are skipped.
        if (fragment.getActivity() == null || fragment.rootView == null) {
            return;
        }
        fragment.loadChapterUpdates();
        fragment.registerWifiReceiver();
    }
}
