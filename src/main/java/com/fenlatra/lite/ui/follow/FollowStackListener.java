/*
 * Keeps the shelf's notice board in step with the page stack of the shelf container. Any page
 * pushed over the shelf hides the board. It comes back on a tab reset, or when a pop leaves that
 * stack empty.
 */
package com.fenlatra.lite.ui.follow;

import com.fenlatra.lite.app.FragmentStack;
import com.fenlatra.lite.app.SuperFragment;

/**
 * Pages opened over the shelf (search, detail) hide the notice board; it comes back when the
 * last of them closes.
 */
final class FollowStackListener implements FragmentStack.FragmentStackListener {
    final FollowFragment fragment;

    FollowStackListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPush() {
        fragment.updateNoticeBoard(false);
    }

    @Override
    public final void onPop(SuperFragment lastFragment) {
        // A pop that still leaves pages stacked keeps the board hidden; only the pop that empties
        // the shelf container's stack brings it back.
        if (fragment.getFragmentStack(fragment.followContainerId).isEmpty()) {
            fragment.updateNoticeBoard(true);
        }
    }

    @Override
    public final void onTabReset() {
        // A tab reset shows the board without checking the stack.
        fragment.updateNoticeBoard(true);
    }
}
