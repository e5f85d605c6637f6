/*
 * Hands a tap on the tallow entry to TallowListDialog.show, which opens no dialog when the
 * fragment has no activity or no shelf books.
 */
package com.fenlatra.lite.ui.follow;

import android.view.View;

/**
 * Opens the list of books moved to the tallow area.
 */
final class GotoTallowClickListener implements View.OnClickListener {
    final FollowFragment fragment;

    GotoTallowClickListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        TallowListDialog.show(fragment);
    }
}
