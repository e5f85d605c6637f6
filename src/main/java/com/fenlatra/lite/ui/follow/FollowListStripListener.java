/*
 * Passes ListStrip events to FollowFragment: a refresh starts the chapter update check, and
 * scrolling toggles the notice board only when the offset crosses zero.
 */
package com.fenlatra.lite.ui.follow;

import com.fenlatra.lite.widget.list.ListStrip;

/**
 * Pull to refresh checks the online books for new chapters; the notice board hides while the
 * list is scrolled away from its top.
 */
final class FollowListStripListener implements ListStrip.ListStripListener {
    final FollowFragment fragment;

    FollowListStripListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        fragment.loadChapterUpdates();
    }

    @Override
    public final void onScrolled(int offset, int previousOffset) {
        // Example: offsets 40 then 0 show the board; 0 then 25 hide it; 30 then 60 change nothing.
        if (offset <= 0 && previousOffset > 0) {
            fragment.updateNoticeBoard(true);
        } else if (offset > 0 && previousOffset <= 0) {
            fragment.updateNoticeBoard(false);
        }
    }

    @Override
    public final void onScrolledToBottom(int offset, int previousOffset) {
    }
}
